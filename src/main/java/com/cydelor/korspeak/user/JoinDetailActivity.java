/*
 * Collects gender, birth year, mother tongue and three agreement checkboxes, adds the five account
 * and phone values handed over as intent extras, and posts them all as one new user. The mother
 * tongue choices arrive asynchronously after onCreate and are appended behind a prompt entry at
 * position 0, so a spinner position maps straight to an index in the same list. attemptJoin
 * validates in a fixed order and shows only the first failure. The requesting flag blocks a second
 * post until a callback clears it, and acceptance ends in a dialog that returns to LoginActivity.
 */
package com.cydelor.korspeak.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.api.CodeApi;
import com.cydelor.korspeak.api.UserApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.MotherTongue;
import com.cydelor.korspeak.common.util.CodeType;
import com.cydelor.korspeak.common.view.CustomEditText;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.common.view.DefaultDialog;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.phoneme.adapter.MthtongAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last step of sign-up: gender, birth year, mother tongue and the marketing agreements, sent with
 * the account and phone fields of the earlier steps.
 */
public class JoinDetailActivity extends AppCompatActivity implements View.OnClickListener {
    // User
    private String userId;
    private String passwd;
    private String email;
    private String cntryNo;
    private String phoneNo;

    // Data
    private List<MotherTongue> mthtongs = new ArrayList<>();
    /**
     * Built over mthtongs itself, so appending to that list and calling notifyDataSetChanged is
     * enough to show new entries.
     */
    private MthtongAdapter mthtongAdapter;

    // View
    private Spinner mthtongSpinner;

    // Flag
    private boolean requesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_detail);

        // getStringExtra gives null for any extra the previous step did not put, and that null
        // goes into the request map unchanged.
        userId = getIntent().getStringExtra("userId");
        passwd = getIntent().getStringExtra("passwd");
        email = getIntent().getStringExtra("email");
        cntryNo = getIntent().getStringExtra("cntryNo");
        phoneNo = getIntent().getStringExtra("phoneNo");

        // 0번은 선택 안내
        mthtongs.add(new MotherTongue(getString(R.string.join_select_mthtong), "Y"));
        // The prompt is added before the server entries, so it stays at position 0.
        mthtongAdapter = new MthtongAdapter(this, R.layout.spinner_item, mthtongs);
        mthtongSpinner = findViewById(R.id.sp_mthtong);
        mthtongSpinner.setAdapter(mthtongAdapter);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_complete).setOnClickListener(this);

        // The list loads asynchronously; a tap on complete before it arrives finds only the prompt
        // and fails the mother tongue check.
        loadMthtongs();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_back: // 뒤로가기
                finish();
                break;
            case R.id.btn_complete: // 가입완료
                attemptJoin();
                break;
            default:
                break;
        }
    }

    private void loadMthtongs() {
        CodeApi codeApi = RetrofitClient.createService(CodeApi.class, this);
        codeApi.getMthTongCodes().enqueue(new Callback<BaseResponse>() { // 모국어 목록 조회
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse body = response.body();

                    // A false result keeps the list at the prompt alone and shows the server's
                    // message.
                    if (body.isResult()) {
                        mthtongs.addAll(body.getList(MotherTongue.class));
                        mthtongAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(JoinDetailActivity.this, body.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ErrorHandler.showHttpError(JoinDetailActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(JoinDetailActivity.this, t);
            }
        });
    }

    private void attemptJoin() {
        if (requesting) {
            Toast.makeText(this, getString(R.string.common_requesting), Toast.LENGTH_SHORT).show();
            return;
        }

        // Returns -1 when no button in the group is checked.
        int genderId = ((RadioGroup) findViewById(R.id.rg_gender)).getCheckedRadioButtonId();
        String birthYear = ((CustomEditText) findViewById(R.id.et_birth_year)).getText().toString().trim();
        int mthtongPosition = mthtongSpinner.getSelectedItemPosition();

        if (genderId == -1) {
            showError(getString(R.string.join_validate_gender));
            return;
        }

        // Only emptiness is checked; the trimmed text is sent as entered.
        if (TextUtils.isEmpty(birthYear)) {
            showError(getString(R.string.join_validate_birth_year));
            return;
        }

        // Position 0 is the prompt, and -1 means nothing is selected, so both are refused.
        if (mthtongPosition <= 0) {
            showError(getString(R.string.join_validate_mthtong));
            return;
        }

        // Clears the previous message; the error view stays visible with empty text.
        showError("");
        // Set only after every check passes, so a refused form never leaves the flag stuck; both
        // callbacks clear it.
        requesting = true;

        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("passwd", passwd);
        param.put("email", email);
        param.put("cntryNo", cntryNo);
        param.put("phoneNo", phoneNo);
        // Any checked button other than rb_male yields C1802's code.
        param.put("genderCode", genderId == R.id.rb_male ? CodeType.C1801.getCode() : CodeType.C1802.getCode());
        param.put("birthYear", birthYear);
        // The position indexes the list the spinner shows; position 3, for example, is the third
        // entry the server returned.
        param.put("mthtongCode", mthtongs.get(mthtongPosition).getMthtongCode());
        // Each checkbox becomes "Y" when checked and "N" otherwise.
        param.put("emailRevAgreeYn", ((CheckBox) findViewById(R.id.cb_email_agree)).isChecked() ? "Y" : "N");
        param.put("smsRevAgreeYn", ((CheckBox) findViewById(R.id.cb_sms_agree)).isChecked() ? "Y" : "N");
        param.put("appPushAgreeYn", ((CheckBox) findViewById(R.id.cb_push_agree)).isChecked() ? "Y" : "N");

        UserApi userApi = RetrofitClient.createService(UserApi.class, this);
        userApi.postUser(param).enqueue(new Callback<BaseResponse>() { // 사용자 등록
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Cleared first so every outcome, accepted or refused, allows another attempt.
                requesting = false;

                if (response.isSuccessful()) {
                    BaseResponse body = response.body();

                    // On a false result the form keeps its input so the user can correct it and
                    // resend.
                    if (body.isResult()) {
                        showJoinComplete();
                    } else {
                        Toast.makeText(JoinDetailActivity.this, body.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ErrorHandler.showHttpError(JoinDetailActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                requesting = false;
                ErrorHandler.showNetworkError(JoinDetailActivity.this, t);
            }
        });
    }

    private void showJoinComplete() {
        DefaultDialog dialog = new DefaultDialog(JoinDetailActivity.this, DefaultDialog.DialogType.SINGLE);
        dialog.setMessage(getString(R.string.join_complete));
        dialog.setYesListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 가입 화면들을 닫고 로그인 화면으로
                Intent intent = new Intent(JoinDetailActivity.this, LoginActivity.class);
                // With CLEAR_TOP, an existing LoginActivity in the task has every activity above
                // it removed, which closes the earlier join screens; finish then closes this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }

    private void showError(String msg) {
        // Validation messages share this one view; it is made visible on each call and never
        // hidden again.
        CustomTextView errorView = findViewById(R.id.tv_error_msg);
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }
}
