/*
 * Collects an inquiry type, e-mail and content, checks them in that order showing only the first
 * failure, and posts them as one inquiry. The type spinner holds CodeType values directly, with an
 * entry whose code is empty as its prompt. The requesting flag blocks a second post from the
 * moment the request is queued until either callback clears it. Every 2xx reply shows the server's
 * message, and only an accepted one closes the screen.
 */
package com.cydelor.korspeak.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.util.CodeType;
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
 * Inquiry: type (C2101-C2104, C2100 as the prompt), e-mail and content are sent; the screen
 * closes once the server accepts them.
 */
public class QnaActivity extends AppCompatActivity implements View.OnClickListener {
    // Flag
    private boolean requesting = false;

    /**
     * Kept as a field so sendInquiry can read the selected CodeType.
     */
    private Spinner typeSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qna);

        // Position 0 is the prompt; its code is empty.
        ArrayAdapter<CodeType> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new CodeType[] {CodeType.C2100, CodeType.C2101, CodeType.C2102, CodeType.C2103, CodeType.C2104});
        // ArrayAdapter labels each entry with the CodeType's toString().
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        typeSpinner = findViewById(R.id.sp_qna_type);
        typeSpinner.setAdapter(typeAdapter);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_send:
                sendInquiry();
                break;
            default:
                break;
        }
    }

    private void sendInquiry() {
        if (requesting) {
            Toast.makeText(this, getString(R.string.common_requesting), Toast.LENGTH_SHORT).show();
            return;
        }

        // The adapter holds the CodeType values themselves, so the selected item casts straight
        // back.
        CodeType type = (CodeType) typeSpinner.getSelectedItem();
        String email = ((CustomEditText) findViewById(R.id.et_email)).getText().toString().trim();
        String content = ((CustomEditText) findViewById(R.id.et_content)).getText().toString().trim();

        // The prompt's empty code fails here; TextUtils.isEmpty also treats null as empty.
        if (TextUtils.isEmpty(type.getCode())) {
            showError(getString(R.string.qna_validate_type));
            return;
        }

        // Only emptiness is checked for the address.
        if (TextUtils.isEmpty(email)) {
            showError(getString(R.string.qna_validate_email));
            return;
        }

        if (TextUtils.isEmpty(content)) {
            showError(getString(R.string.qna_validate_content));
            return;
        }
        showError("");

        Map<String, String> param = new HashMap<>();
        param.put("inquiryTypeCode", type.getCode());
        param.put("email", email);
        param.put("content", content);

        // Set only after every check passes, so a refused form never leaves the flag on.
        requesting = true;

        UserApi userApi = RetrofitClient.createService(UserApi.class, this);
        userApi.postInquiry(param).enqueue(new Callback<BaseResponse>() { // 문의하기
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                requesting = false;

                if (response.isSuccessful()) {
                    BaseResponse body = response.body();
                    // The server's message is shown for both results, not only for a refusal.
                    Toast.makeText(QnaActivity.this, body.getMessage(), Toast.LENGTH_LONG).show();

                    // On a false result the form keeps its input for another try.
                    if (body.isResult()) {
                        finish();
                    }
                } else {
                    ErrorHandler.showHttpError(QnaActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Cleared on failure too, so the user can resend.
                requesting = false;
                ErrorHandler.showNetworkError(QnaActivity.this, t);
            }
        });
    }

    private void showError(String msg) {
        // All three checks share this view; it is shown on each call and never hidden.
        CustomTextView errorView = findViewById(R.id.tv_error_msg);
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }
}
