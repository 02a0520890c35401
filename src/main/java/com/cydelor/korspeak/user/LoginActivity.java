/*
 * Sign-in screen: checks that id and password are non-empty, posts them to login, and on success
 * stores the user id, token and token expiry time in UserPreferences. It then chains two more
 * calls: fetchUserInfo saves the member profile, and fetchStatusAndEnter saves the member status.
 * Only after both succeed does it open MainActivity as the root of a fresh task. Any false result
 * or error along the chain shows a message and stops there, keeping whatever was already saved.
 */
package com.cydelor.korspeak.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.korspeak.MainActivity;
import com.cydelor.korspeak.CydelorApplication;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.util.LogUtil;
import com.cydelor.korspeak.common.view.CustomEditText;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.api.UserApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.LoginResponse;
import com.cydelor.korspeak.api.model.MemberProfile;
import com.cydelor.korspeak.api.model.MemberStatus;
import com.cydelor.korspeak.preferences.PrefKey;
import com.cydelor.korspeak.preferences.UserPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    // Flag
    private boolean requesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ((CydelorApplication) getApplication()).registerActivity(this);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_find_id).setOnClickListener(this);
        findViewById(R.id.tv_find_passwd).setOnClickListener(this);
        findViewById(R.id.tv_join).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.tv_find_id:
                startActivity(new Intent(this, FindIdActivity.class));
                break;
            case R.id.tv_find_passwd:
                startActivity(new Intent(this, FindPasswdActivity.class));
                break;
            case R.id.tv_join:
                startActivity(new Intent(this, JoinActivity.class));
                break;
            default:
                break;
        }
    }

    private void attemptLogin() {
        // Refuses a second tap while a login call is out; the toast is the only feedback.
        if (requesting) {
            Toast.makeText(this, getString(R.string.common_requesting), Toast.LENGTH_SHORT).show();
            return;
        }

        CustomEditText idView = findViewById(R.id.et_user_id);
        CustomEditText passwdView = findViewById(R.id.et_passwd);

        // Both values are trimmed, so spaces at either end of the password are dropped before it
        // is sent.
        final String userId = idView.getText().toString().trim();
        final String passwd = passwdView.getText().toString().trim();

        // Validate id.
        if (TextUtils.isEmpty(userId)) {
            showError(getString(R.string.validate_id));
            return;
        }

        // Validate password.
        if (TextUtils.isEmpty(passwd)) {
            showError(getString(R.string.validate_pw));
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("passwd", passwd);

        // Set only after both checks pass, so a failed check never leaves the flag stuck on.
        requesting = true;

        UserApi userApi = RetrofitClient.createService(UserApi.class, this);
        userApi.login(param).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // Cleared before anything else so every reply branch frees the login button.
                requesting = false;

                if (response.isSuccessful()) {
                    LoginResponse body = response.body();

                    if (body.isResult()) { // 로그인 및 세션 시작
                        // ID 및 Token 저장
                        UserPreferences.getInstance(getApplicationContext()).putString(PrefKey.USER_ID, body.getUserId());
                        // The user id saved is the one the server returns, and fetchUserInfo and
                        // fetchStatusAndEnter read it back instead of the typed id.
                        UserPreferences.getInstance(getApplicationContext()).putString(PrefKey.TOKEN, body.getToken());

                        // 유효시간 표시용
                        Calendar cal = Calendar.getInstance();
                        // The formatted times only feed the log lines below; the stored expiry is
                        // the raw millisecond value.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        LogUtil.logToken("현재시간:" + sdf.format(cal.getTime()));
                        // expiresIn is added as seconds to the current time, so an expiresIn of
                        // 3600 at 10:00:00 gives 11:00:00, stored as epoch milliseconds under
                        // EXPIRETIME.
                        cal.add(Calendar.SECOND, body.getExpiresIn());
                        LogUtil.logToken("추가시간:" + body.getExpiresIn());
                        LogUtil.logToken("세션만료시간:" + sdf.format(cal.getTime()));

                        // 토큰이 만료되는 시간의 Timemillis 값을 사전설정에 저장
                        UserPreferences.getInstance(getApplicationContext())
                                .putLong(PrefKey.EXPIRETIME, cal.getTimeInMillis());

                        // 멤버정보 조회
                        fetchUserInfo();
                    } else {
                        Toast.makeText(LoginActivity.this, body.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ErrorHandler.showHttpError(LoginActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                requesting = false;
                ErrorHandler.showNetworkError(LoginActivity.this, t);
            }
        });
    }

    private void fetchUserInfo() {
        // Reads the id saved from the login reply, so this must run after those puts.
        String userId = UserPreferences.getInstance(this).getString2(PrefKey.USER_ID);

        UserApi userApi = RetrofitClient.createService(UserApi.class, this);
        userApi.getUser(userId).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse resp = response.body();

                    if (resp.isResult()) {
                        // The reply's value is read as a MemberProfile and stored under USER_INFO
                        // before the status fetch starts.
                        MemberProfile profile = resp.getValue(MemberProfile.class);

                        UserPreferences.getInstance(LoginActivity.this).putObject(PrefKey.USER_INFO, profile);
                        fetchStatusAndEnter();
                    } else {
                        Toast.makeText(LoginActivity.this, resp.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ErrorHandler.showHttpError(LoginActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(LoginActivity.this, t);
            }
        });
    }

    private void fetchStatusAndEnter() {
        String userId = UserPreferences.getInstance(getApplicationContext()).getString2(PrefKey.USER_ID);

        UserApi userApi = RetrofitClient.createService(UserApi.class, LoginActivity.this);
        userApi.getUserGrade(userId).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse resp = response.body();

                    if (resp.isResult()) {
                        // The reply's value is read as a MemberStatus and stored under USER_STATUS
                        // before MainActivity opens.
                        MemberStatus memberStatus = resp.getValue(MemberStatus.class);
                        UserPreferences.getInstance(getApplicationContext())
                                .putObject(PrefKey.USER_STATUS, memberStatus);

                        // 로그인 완료, MainActivity 이동
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK removes every activity in the task, this login
                        // screen included, so back from MainActivity does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(LoginActivity.this, resp.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ErrorHandler.showHttpError(LoginActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(LoginActivity.this, t);
            }
        });
    }

    private void showError(String msg) {
        // Used only for the empty-field checks; server replies appear as toasts instead.
        CustomTextView errorView = findViewById(R.id.tv_error_msg);
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }
}
