/*
 * One button sends the trimmed e-mail to the server. The requesting flag is set before the call
 * and cleared in both callbacks, so repeated taps cannot start a second request while one is in
 * flight. When the server reports success with at least one id, the ids are shown in tv_result,
 * one per line; otherwise the server's message is shown as a toast.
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
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Find id: sends the e-mail and shows the user ids the server finds for it.
 */
public class FindIdActivity extends AppCompatActivity implements View.OnClickListener {
    // Flag
    private boolean requesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_id);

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
                findUserIds();
                break;
            default:
                break;
        }
    }

    private void findUserIds() {
        // Taps while a request is in flight only show a toast.
        if (requesting) {
            Toast.makeText(this, getString(R.string.common_requesting), Toast.LENGTH_SHORT).show();
            return;
        }

        // Trimming makes an entry of only spaces count as empty.
        String email = ((CustomEditText) findViewById(R.id.et_email)).getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            showError(getString(R.string.find_id_validate_email));
            return;
        }
        // An empty message leaves the error view visible but blank, which removes a message left
        // by an earlier failed check.
        showError("");

        Map<String, String> param = new HashMap<>();
        param.put("email", email);

        // Set only after validation passes, so rejected input leaves the button usable.
        requesting = true;

        UserApi userApi = RetrofitClient.createService(UserApi.class, this);
        userApi.findUserIds(param).enqueue(new Callback<BaseResponse>() { // 아이디 찾기
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Cleared first so that every branch below, including the HTTP error branch, lets
                // the user try again.
                requesting = false;

                if (response.isSuccessful()) {
                    BaseResponse body = response.body();
                    // values is the list of user ids registered with the e-mail.
                    List<String> userIds = body.getList(String.class);

                    // Both the result flag and a non-empty list are needed; a success with zero
                    // ids falls through to the toast.
                    if (body.isResult() && userIds.size() > 0) {
                        CustomTextView resultView = findViewById(R.id.tv_result);
                        // Example: ids "a" and "b" are joined as "a\nb" and passed into the
                        // find_id_result string.
                        resultView.setText(getString(R.string.find_id_result, TextUtils.join("\n", userIds)));
                        resultView.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(FindIdActivity.this, body.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ErrorHandler.showHttpError(FindIdActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                requesting = false;
                ErrorHandler.showNetworkError(FindIdActivity.this, t);
            }
        });
    }

    /**
     * Shared by validation and by the clearing call; the view is made visible in both cases.
     */
    private void showError(String msg) {
        CustomTextView errorView = findViewById(R.id.tv_error_msg);
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }
}
