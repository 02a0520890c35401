/*
 * Runs a payment inside a WebView. onCreate copies the order details from the launching intent,
 * configures the WebView and then asks the server for a payment number. When the number arrives,
 * the callback joins it with the stored member profile, the user id and the saved order fields
 * into a query string, then loads the payment page under the API base URL. A failure at any stage
 * ends in a toast or ErrorHandler message and leaves the WebView without a page. The activity
 * registers with the application, whose finishAllActivities is called when PaymentResultActivity
 * opens.
 */
package com.cydelor.korspeak.payment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.korspeak.CydelorApplication;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.util.CodeType;
import com.cydelor.korspeak.common.util.LogUtil;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.api.PaymentApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.MemberProfile;
import com.cydelor.korspeak.preferences.PrefKey;
import com.cydelor.korspeak.preferences.UserPreferences;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentActivity extends AppCompatActivity {

    private WebView webView;

    private String paymentNo;
    private int prodNo;
    private String learningStDate;
    private String learningStHourMin;
    private String addr;
    private String detailAddr;
    /**
     * Filled once in onCreate and read only when the payment URL is built, so they must be set
     * before requestPaymentNo runs.
     */
    private String branchCode;

    /**
     * Posts a payment request, and the page loads only when the response value map holds a
     * non-empty paymentNo. A missing or empty number shows a retry toast; a false result flag
     * shows the server's message instead.
     */
    private void requestPaymentNo() {
        RetrofitClient.createService(PaymentApi.class, this).postPayment()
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
                                Map<String, Object> data = body.getValue(Map.class);
                                paymentNo = (String) data.get("paymentNo");
                                if(!TextUtils.isEmpty(paymentNo)) {
                                    // Email and phone come from the stored profile, while the user
                                    // id is read separately under USER_ID.
                                    MemberProfile profile = UserPreferences.getInstance(getApplicationContext())
                                            .getObject(PrefKey.USER_INFO, MemberProfile.class);

                                    Map<String, Object> params = new HashMap<>();
                                    params.put("paymentNo", paymentNo);
                                    // The payment method is fixed to the C2301 code for every
                                    // request from this screen.
                                    params.put("paymentMethodCode", CodeType.C2301.getCode());
                                    // Holds -1 when the launching intent carried no prodNo extra,
                                    // and that value is sent as is.
                                    params.put("prodNo", prodNo);

                                    params.put("email", profile.getEmail());
                                    params.put("userId", UserPreferences.getInstance(getApplicationContext())
                                            .getString2(PrefKey.USER_ID));
                                    params.put("phoneNo", profile.getPhoneNo());

                                    params.put("learningStDate", learningStDate);
                                    params.put("learningStHourMin", learningStHourMin);
                                    params.put("addr", addr);
                                    params.put("detailAddr", detailAddr);

                                    params.put("branchCode", branchCode);

                                    // The page path is appended to RetrofitClient.baseUrl, so the
                                    // WebView hits the same host as the API calls.
                                    webView.loadUrl(RetrofitClient.baseUrl + "/imp/payment" + buildQueryString(params));
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "결제번호가 누락되었습니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_LONG).show();
                                }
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
     * Builds a query string that starts with "?" and puts "&" before every pair except the first,
     * because only the bare "?" leaves the length at 1. Values go through String.valueOf and then
     * Uri.encode, keys are not encoded, and a null value becomes the text "null". Example: prodNo
     * 12 and addr "a b" give "?prodNo=12&addr=a%20b" or the reverse, since HashMap iteration order
     * is unspecified; an empty map gives just "?".
     */
    private String buildQueryString(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (builder.length() > 1) {
                builder.append("&");
            }
            builder.append(String.format("%s=%s", entry.getKey(),
                    Uri.encode(String.valueOf(entry.getValue()))));
        }
        LogUtil.logToken(builder.toString());
        return builder.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        ((CydelorApplication) getApplication()).registerActivity(this);

        // -1 is the fallback when the extra is absent.
        prodNo = getIntent().getIntExtra("prodNo", -1);
        learningStDate = getIntent().getStringExtra("learningStDate");
        learningStHourMin = getIntent().getStringExtra("learningStHourMin");
        addr = getIntent().getStringExtra("addr");
        detailAddr = getIntent().getStringExtra("detailAddr");

        branchCode = getIntent().getStringExtra("branchCode");

        webView = findViewById(R.id.wv_payment);
        // Page navigation inside the WebView is handled by PaymentWebViewClient, which is given
        // this activity.
        webView.setWebViewClient(new PaymentWebViewClient(this));

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        // Below Lollipop the mixed-content and cookie settings are skipped and the WebView keeps
        // its defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Cookies are accepted app-wide through the shared CookieManager, and third-party
            // cookies are also allowed for this WebView.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Called last, so webView and every order field are assigned before the response callback
        // can use them.
        requestPaymentNo();
    }

}
