/*
 * Checks the form locally, then chains two server calls: the id duplicate check and, only if it
 * passes, the e-mail duplicate check, after which JoinPhoneActivity starts with the id, password
 * and e-mail as extras. The requesting flag spans both calls; it is set before the first and
 * cleared on every path that ends the chain. The fields hold the values read at the latest attempt
 * so the second callback can pass them on.
 */
package com.cydelor.korspeak.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.api.UserApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.common.view.CustomEditText;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First step of sign-up: id, password and e-mail, checked for duplicates on the server before the
 * phone step.
 */
public class JoinActivity extends AppCompatActivity implements View.OnClickListener {
    // User
    private String userId;
    /**
     * These fields are overwritten at the start of each attempt, and checkEmail's callback reads
     * them, so they must still hold the values of the attempt whose checks are running.
     */
    private String passwd;
    private String email;

    // Flag
    private boolean requesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_back: // 뒤로가기
                finish();
                break;
            case R.id.btn_next: // 다음
                attemptJoin();
                break;
            default:
                break;
        }
    }

    private void attemptJoin() {
        if (requesting) {
            Toast.makeText(this, getString(R.string.common_requesting), Toast.LENGTH_SHORT).show();
            return;
        }

        userId = ((CustomEditText) findViewById(R.id.et_user_id)).getText().toString().trim();
        passwd = ((CustomEditText) findViewById(R.id.et_passwd)).getText().toString().trim();
        // Kept local because it is needed only for the match check below.
        String passwdConfirm = ((CustomEditText) findViewById(R.id.et_passwd_confirm)).getText().toString().trim();
        email = ((CustomEditText) findViewById(R.id.et_email)).getText().toString().trim();

        if (TextUtils.isEmpty(userId)) {
            showError(getString(R.string.validate_id));
            return;
        }

        if (TextUtils.isEmpty(passwd)) {
            showError(getString(R.string.validate_pw));
            return;
        }

        if (TextUtils.isEmpty(passwdConfirm)) {
            showError(getString(R.string.join_validate_passwd_confirm));
            return;
        }

        // Both values are trimmed before this comparison, so "abc " and "abc" count as matching.
        if (!passwd.equals(passwdConfirm)) {
            showError(getString(R.string.join_passwd_mismatch));
            return;
        }

        if (TextUtils.isEmpty(email)) {
            showError(getString(R.string.join_validate_email));
            return;
        }

        showError("");
        // Set before the first call and not cleared when that call succeeds, so taps stay blocked
        // across the gap between the two requests.
        requesting = true;

        Map<String, String> param = new HashMap<>();
        // Only the id goes to the first check; the e-mail is sent later by checkEmail.
        param.put("userId", userId);

        UserApi userApi = RetrofitClient.createService(UserApi.class, this);
        userApi.checkDupUserIds(param).enqueue(new Callback<BaseResponse>() { // 아이디 중복조회
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse body = response.body();

                    if (body.isResult()) {
                        // requesting stays true here; checkEmail's callbacks clear it.
                        checkEmail();
                    } else {
                        // Each branch that ends the chain clears the flag itself, because no
                        // second call follows.
                        requesting = false;
                        Toast.makeText(JoinActivity.this, body.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    requesting = false;
                    ErrorHandler.showHttpError(JoinActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                requesting = false;
                ErrorHandler.showNetworkError(JoinActivity.this, t);
            }
        });
    }

    /**
     * Called only from the id check's success branch, and reads the email field set in
     * attemptJoin.
     */
    private void checkEmail() {
        Map<String, String> param = new HashMap<>();
        param.put("email", email);

        UserApi userApi = RetrofitClient.createService(UserApi.class, this);
        userApi.checkDupEmails(param).enqueue(new Callback<BaseResponse>() { // 이메일 중복조회
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Cleared before branching, so the flag is down on every outcome, including after
                // the phone step is started.
                requesting = false;

                if (response.isSuccessful()) {
                    BaseResponse body = response.body();

                    if (body.isResult()) {
                        Intent intent = new Intent(JoinActivity.this, JoinPhoneActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("passwd", passwd);
                        intent.putExtra("email", email);
                        // This activity is not finished, so Back from the phone step returns to
                        // the filled-in form with the button usable.
                        startActivity(intent);
                    } else {
                        Toast.makeText(JoinActivity.this, body.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ErrorHandler.showHttpError(JoinActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                requesting = false;
                ErrorHandler.showNetworkError(JoinActivity.this, t);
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
