/*
 * Shows one payment's details; the launching intent decides which of three paths runs. A paymentNo
 * extra opens a plain detail view. An orderId extra shows a success message, removes ads and looks
 * the payment up by order id. A data URI handles the return from the payment page: an errMsg
 * parameter is shown as the message, otherwise the payment is loaded by its paymentNo parameter,
 * the member status is refreshed and refresh flags are stored. Opening this screen first asks the
 * application to finish all registered activities, the list PaymentActivity adds itself to.
 */
package com.cydelor.korspeak.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.korspeak.CydelorApplication;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.util.LogUtil;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.api.PaymentApi;
import com.cydelor.korspeak.api.UserApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.MemberStatus;
import com.cydelor.korspeak.api.model.PaymentInfo;
import com.cydelor.korspeak.preferences.PrefKey;
import com.cydelor.korspeak.preferences.UserPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentResultActivity extends AppCompatActivity {

    /**
     * paymentNo wins when both are given. If both are null, no request is made and the detail
     * fields keep their layout defaults.
     */
    private void loadPaymentDetail(String paymentNo, String orderId) {
        PaymentApi paymentApi = RetrofitClient.createService(PaymentApi.class, this);
        Call<BaseResponse> call = null;
        if(paymentNo != null) {
            call = paymentApi.getPayment(paymentNo);
        } else if(orderId != null) {
            call = paymentApi.getPaymentByOrderId(orderId);
        }

        if(call == null) return;

        call.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        ErrorHandler.showNetworkError(getApplicationContext(), t);
                    }

                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response.isSuccessful()) {
                            BaseResponse body = response.body();
                            if (body.isResult()) {
                                // Each detail field goes into its own text view; the price shown
                                // is the server-formatted getDispPrice value.
                                PaymentInfo info = body.getValue(PaymentInfo.class);

                                CustomTextView textView = findViewById(R.id.tv_payment_no);
                                textView.setText(info.getPaymentNo());

                                textView = findViewById(R.id.tv_payment_date);
                                textView.setText(info.getPaymentDate());

                                textView = findViewById(R.id.tv_prod_name);
                                textView.setText(info.getProdName());

                                textView = findViewById(R.id.tv_price);
                                textView.setText(info.getDispPrice());

                                textView = findViewById(R.id.tv_pay_method);
                                textView.setText(info.getPaymentMethodName());

                                textView = findViewById(R.id.tv_order_id);
                                textView.setText(info.getOrderId());
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        body.getMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            ErrorHandler.showHttpError(getApplicationContext(), response);
                        }
                    }
                });
    }

    /**
     * Fetches the member grade for the stored user id and saves it under USER_STATUS, replacing
     * any earlier value. On failure only a message is shown and the saved status is left as it
     * was.
     */
    private void loadUserStatus() {
        RetrofitClient.createService(UserApi.class, getApplicationContext())
                .getUserGrade(UserPreferences.getInstance(getApplicationContext()).getString2(PrefKey.USER_ID))
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        ErrorHandler.showNetworkError(getApplicationContext(), t);
                    }

                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response.isSuccessful()) {
                            BaseResponse body = response.body();
                            if (body.isResult()) {
                                MemberStatus status = body.getValue(MemberStatus.class);
                                UserPreferences.getInstance(getApplicationContext())
                                        .putObject(PrefKey.USER_STATUS, status);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        body.getMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            ErrorHandler.showHttpError(getApplicationContext(), response);
                        }
                    }
                });
    }

    private void removeAds() {
        // The flag is stored as the string "1", not as a boolean.
        UserPreferences.getInstance(this).putString(PrefKey.REMOVE_AD, "1");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result);
        ((CydelorApplication) getApplication()).finishAllActivities();

        // Back and confirm both just finish this screen.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView resultText = findViewById(R.id.tv_message);

        // The checks run in order and only the first match is handled: the paymentNo extra, then
        // the orderId extra, then a data URI. An intent with none of these keeps the layout's own
        // title and message.
        Intent i = getIntent();
        // paymentNo가 있을 경우
        if(!TextUtils.isEmpty(i.getStringExtra("paymentNo"))) {
            String paymentNo = i.getStringExtra("paymentNo");

            CustomTextView textView = findViewById(R.id.tv_title);
            textView.setText(getString(R.string.pay_detail));

            // 결제 결과 메시지 영역 숨김
            resultText.setVisibility(View.GONE);

            // 결제번호로 결제 상세 내역 조회
            loadPaymentDetail(paymentNo, null);
        } else if(!TextUtils.isEmpty(i.getStringExtra("orderId"))) {
            String orderId = i.getStringExtra("orderId");
            CustomTextView textView = findViewById(R.id.tv_title);
            textView.setText(getString(R.string.pay_result));

            // 결제 결과 메시지 표시
            resultText.setText(getString(R.string.pay_success));

            // 광고 제거
            removeAds();

            // 주문번호로 결제 상세 내역 조회
            loadPaymentDetail(null, orderId);

        } else if(!TextUtils.isEmpty(i.getDataString())) {
            // 결제 완료 후 호출된 경우
            LogUtil.logToken("결제완료 후 호출되었을 경우");
            CustomTextView textView = findViewById(R.id.tv_title);
            textView.setText(getString(R.string.pay_result));

            Uri uri = Uri.parse(i.getDataString());
            // getQueryParameter returns null when errMsg is absent, and TextUtils.isEmpty treats
            // that as success.
            String error = uri.getQueryParameter("errMsg");
            if(!TextUtils.isEmpty(error)) {
                resultText.setText(error);
                LogUtil.logMessage(error);
            } else {
                // If the URI has no paymentNo parameter, both arguments below are null, so no
                // detail request is sent; the status reload still runs.
                resultText.setText(getString(R.string.pay_success));

                // paymentNo로 결제 정보 상세조회
                loadPaymentDetail(uri.getQueryParameter("paymentNo"), null);

                // 회원구분 불러오기
                loadUserStatus();

                // 메인화면 갱신 지시자 저장
                UserPreferences.getInstance(getApplicationContext()).putBoolean(PrefKey.IS_REFRESH_MAIN, true);
                // Both refresh flags are set only on this success path; the errMsg branch leaves
                // them untouched.
                UserPreferences.getInstance(getApplicationContext()).putBoolean(PrefKey.IS_REFRESH_ANAL, true);
            }

        }

    }

}
