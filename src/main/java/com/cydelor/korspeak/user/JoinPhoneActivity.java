/*
 * Second sign-up step: takes the id, password and email from the previous screen, checks a phone
 * number with the server, has a code sent to it, and verifies that code before passing everything
 * on to the detail screen. sendPhoneNumber first asks the server whether the number may be used,
 * and only when that succeeds does it call requestAuthCode. A successful send starts a
 * three-minute CountDownTimer whose finish sets expired again. verifyAuthCode needs a sent code,
 * no request in flight and an unexpired timer, checked in that order. All three network calls
 * share the requesting flag; the check's success path leaves it set and hands the clearing to
 * requestAuthCode's callbacks.
 */
package com.cydelor.korspeak.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.util.LogUtil;
import com.cydelor.korspeak.common.view.CustomButton;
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

public class JoinPhoneActivity extends AppCompatActivity implements View.OnClickListener{
    // User
    private String userId;
    /**
     * Filled from the intent extras in onCreate and only forwarded to JoinDetailActivity; this
     * screen never sends passwd or email to the server.
     */
    private String passwd;
    private String email;
    /**
     * cntryNo stays null until CntryActivity returns a pick, and both phone requests send it as it
     * stands.
     */
    private String cntryNo;
    /**
     * phoneNo is read from the field only on the checking path of sendPhoneNumber; the resend path
     * and verifyAuthCode reuse the stored value rather than rereading the field.
     */
    private String phoneNo;
    private String certCode;

    // Data
    private boolean requesting = false;
    /**
     * Set once the server accepts the number; the text watcher clears it on any edit, and a new
     * country clears it too, so a changed number is checked again before a code is sent.
     */
    private boolean phoneVerified = false;
    /**
     * Starting true means a verify attempt is refused until a timer has run; startTimer clears it
     * and onFinish sets it again.
     */
    private boolean expired = true; // 인증번호 만료여부

    // View
    private TextView remainTimeView;
    /**
     * Only one timer lives at a time: startTimer cancels the previous one before replacing it, and
     * onDestroy cancels the last one.
     */
    private CountDownTimer timer;

    // Flag
    private boolean codeSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_phone);

        userId = getIntent().getStringExtra("userId");
        passwd = getIntent().getStringExtra("passwd");
        email = getIntent().getStringExtra("email");

        LogUtil.logToken("userId=" + userId);
        LogUtil.logToken("email=" + email);

        remainTimeView = findViewById(R.id.tv_remain_time);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.tv_qna).setOnClickListener(this);
        findViewById(R.id.et_cntry_no).setOnClickListener(this);

        ((CustomEditText) findViewById(R.id.et_phone_no)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                phoneVerified = false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_back: // 뒤로가기
                finish();
                break;
            case R.id.btn_send: // 휴대폰 번호 전송
                sendPhoneNumber();
                break;
            case R.id.btn_next: // 다음
                verifyAuthCode();
                break;
            case R.id.tv_qna: // 문의하기
                startActivity(new Intent(this, QnaActivity.class));
                break;
            case R.id.et_cntry_no: // 국가번호 선택
                // Request code 1 is the one onActivityResult matches to read the chosen country.
                startActivityForResult(new Intent(this, CntryActivity.class), 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 1: // 국가번호 회신
                if (resultCode == RESULT_OK) {
                    // Reads the pick from the result intent; a cntryNo of 82 is then shown in the
                    // field as +82.
                    cntryNo = data.getStringExtra("cntryNo");
                    // A new country makes a new number, which the server checks again.
                    phoneVerified = false;
                    ((CustomEditText) findViewById(R.id.et_cntry_no)).setText(String.format("+%s", cntryNo));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is still null if no code was ever sent; cancelling stops further onTick calls from
        // touching the views after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void sendPhoneNumber() {
        // Empty text clears any earlier message but leaves the error view visible.
        showError("");

        // Resend path: the number already passed the server check, so the check is skipped and the
        // code is re-requested directly, unless a request is still in flight.
        if (phoneVerified && !requesting) {
            requesting = true;
            requestAuthCode();
            return;
        }

        // 요청중
        if (requesting) {
            Toast.makeText(this, getString(R.string.common_requesting), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only leading and trailing spaces are removed; the number is otherwise sent as typed.
        phoneNo = ((CustomEditText) findViewById(R.id.et_phone_no)).getText().toString().trim();

        // Empty input stops here without a request, and requesting stays false.
        if (TextUtils.isEmpty(phoneNo)) {
            showError(getString(R.string.validate_phone));
            requesting = false;
        } else {
            requesting = true;

            Map<String, String> param = new HashMap<>();
            param.put("cntryNo", cntryNo);
            param.put("phoneNo", phoneNo);

            UserApi userApi = RetrofitClient.createService(UserApi.class, this);
            // postDupPhoneCert is the availability check; on a true result it chains straight into
            // requestAuthCode and leaves requesting set, so a second tap still hits the in-flight
            // toast.
            userApi.postDupPhoneCert(param).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (response.isSuccessful()) {
                        BaseResponse body = response.body();

                        if (body.isResult()) {
                            phoneVerified = true;
                            requestAuthCode();
                        } else {
                            requesting = false;
                            // A false result carries the server's reason, shown inline under the
                            // field.
                            showError(body.getMessage());
                        }
                    } else { // HTTP 에러
                        requesting = false;
                        ErrorHandler.showHttpError(JoinPhoneActivity.this, response);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) { // 네트워크 에러
                    requesting = false;
                    ErrorHandler.showNetworkError(JoinPhoneActivity.this, t);
                }
            });
        }
    }

    /**
     * Requests the code for the stored cntryNo and phoneNo; it is called from both the check's
     * success path and the resend path, each of which has already set requesting.
     */
    private void requestAuthCode() {
        Map<String, String> param = new HashMap<>();
        param.put("cntryNo", cntryNo);
        param.put("phoneNo", phoneNo);

        UserApi userApi = RetrofitClient.createService(UserApi.class, JoinPhoneActivity.this);
        userApi.postPhoneCert(param).enqueue(new Callback<BaseResponse>() { // 인증문자 전송
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Cleared first so every response branch, success or error, frees the send and
                // next buttons.
                requesting = false;

                if (response.isSuccessful()) {
                    BaseResponse body = response.body();

                    if (body.isResult()) {
                        ((CustomButton) findViewById(R.id.btn_send)).setText(getString(R.string.resend_code));
                        // On success the send button becomes a resend button and the countdown
                        // restarts from three minutes, replacing any running timer, so a resent
                        // code gets a fresh window.
                        startTimer();

                        codeSent = true;
                    } else {
                        showError(body.getMessage());
                    }
                } else {
                    ErrorHandler.showHttpError(JoinPhoneActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                requesting = false;
                ErrorHandler.showNetworkError(JoinPhoneActivity.this, t);
            }
        });
    }

    private void verifyAuthCode() {
        // Checks run in order: no code sent yet, a call in flight, the timer ran out, then an
        // empty code field; the first one that fails stops the method.
        if(!codeSent) {
            Toast.makeText(this, getString(R.string.request_auth_code), Toast.LENGTH_LONG).show();
            return;
        }

        // 요청중
        if (requesting) {
            Toast.makeText(this, getString(R.string.common_requesting), Toast.LENGTH_SHORT).show();
            return;
        }

        // 만료
        if (expired) {
            Toast.makeText(this, getString(R.string.expire_auth_code), Toast.LENGTH_LONG).show();
            return;
        }

        certCode = ((CustomEditText) findViewById(R.id.et_cert_code)).getText().toString().trim();

        if (TextUtils.isEmpty(certCode)) {
            showError(getString(R.string.enter_your_code));
            return;
        } else {
            requesting = true;
        }

        UserApi userApi = RetrofitClient.createService(UserApi.class, this);
        // Only phoneNo and certCode go to the server, not cntryNo; phoneNo is the value stored at
        // send time, not the field's current text.
        userApi.verifyPhoneCert(phoneNo, certCode).enqueue(new Callback<BaseResponse>() { // 인증번호 확인
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                requesting = false;

                if (response.isSuccessful()) {
                    BaseResponse body = response.body();

                    if (body.isResult()) { // 인증 완료
                        // goToJoinDetail does not finish this activity, so going back from the
                        // detail screen returns here.
                        goToJoinDetail();
                    } else { // 인증 에러
                        showError(body.getMessage());
                    }
                } else { // HTTP 에러
                    ErrorHandler.showHttpError(JoinPhoneActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                requesting = false;
                ErrorHandler.showNetworkError(JoinPhoneActivity.this, t);
            }
        });
    }

    private void goToJoinDetail() {
        // Forwards the three intent extras untouched, plus the cntryNo and phoneNo held in the
        // fields.
        Intent intent = new Intent(this, JoinDetailActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("passwd", passwd);
        intent.putExtra("email", email);
        intent.putExtra("cntryNo", cntryNo);
        intent.putExtra("phoneNo", phoneNo);

        startActivity(intent);
    }

    private void showError(String msg) {
        // Shared by input checks and server replies; once shown, the view stays visible and is
        // only emptied when send is pressed again.
        CustomTextView errorView = findViewById(R.id.tv_error_msg);
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }

    private void startTimer() {
        // Cleared before the new timer starts so verifyAuthCode accepts codes at once.
        expired = false;

        if (timer != null) {
            timer.cancel();
        }

        // 180000 ms in total with a tick every 1000 ms gives a three-minute window shown second by
        // second.
        timer = new CountDownTimer(180000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainTimeView.setVisibility(View.VISIBLE);

                // Splits the remaining time into minutes and seconds; 125000 ms gives second 125,
                // minute 2 and remainSecond 5.
                long second = millisUntilFinished / 1000;
                long minute = second / 60;
                long remainSecond = second - (minute * 60);

                // Seconds below ten get a leading zero, so 125000 ms shows "2 : 05" and 180000 ms
                // shows "3 : 00".
                if (remainSecond >= 10) {
                    remainTimeView.setText(minute + " : " + remainSecond);
                } else {
                    remainTimeView.setText(minute + " : 0" + remainSecond);
                }
            }

            @Override
            public void onFinish() {
                // From here verifyAuthCode refuses codes until a resend starts a new timer.
                expired = true;
                remainTimeView.setVisibility(View.GONE);
            }
        }.start();
    }
}
