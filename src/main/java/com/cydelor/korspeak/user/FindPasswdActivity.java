/*
 * One button validates the user id and then the e-mail, showing the message for the first empty
 * field only. The requesting flag is set before the call and cleared in both callbacks, so
 * repeated taps cannot send a second request while one is in flight. Any successful HTTP response
 * shows the server's message as a toast, and the screen stays open.
 */
package com.cydelor.korspeak.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.view.CustomEditText;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.api.UserApi;
import com.cydelor.korspeak.api.model.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Find password: sends the user id and e-mail; the server issues a temporary password and its
 * message is shown.
 */
public class FindPasswdActivity extends AppCompatActivity implements View.OnClickListener {
    // Flag
    private boolean requesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_passwd);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_find).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_find:
                findPasswd();
                break;
            default:
                break;
        }
    }

    private void findPasswd() {
        if (requesting) {
            Toast.makeText(this, getString(R.string.common_requesting), Toast.LENGTH_SHORT).show();
            return;
        }

        String userId = ((CustomEditText) findViewById(R.id.et_user_id)).getText().toString().trim();
        String email = ((CustomEditText) findViewById(R.id.et_email)).getText().toString().trim();

        if (TextUtils.isEmpty(userId)) {
            showError(getString(R.string.find_passwd_validate_id));
            return;
        }

        // Checked after the id, so when both fields are empty only the id message appears.
        if (TextUtils.isEmpty(email)) {
            showError(getString(R.string.find_passwd_validate_email));
            return;
        }
        showError("");

        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("email", email);

        // Set only after validation passes, so rejected input leaves the button usable.
        requesting = true;

        UserApi userApi = RetrofitClient.createService(UserApi.class, this);
        userApi.postFindPasswd(param).enqueue(new Callback<BaseResponse>() { // 비밀번호 찾기
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Cleared first so every outcome lets the user send again.
                requesting = false;

                if (response.isSuccessful()) {
                    // The result flag is not read here; success and refusal both show only the
                    // server's message.
                    Toast.makeText(FindPasswdActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    ErrorHandler.showHttpError(FindPasswdActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                requesting = false;
                ErrorHandler.showNetworkError(FindPasswdActivity.this, t);
            }
        });
    }

    /**
     * Also called with an empty string to clear the message; the view is made visible in both
     * cases.
     */
    private void showError(String msg) {
        CustomTextView errorView = findViewById(R.id.tv_error_msg);
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }
}
