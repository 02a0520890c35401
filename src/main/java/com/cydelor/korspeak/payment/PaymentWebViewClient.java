package com.cydelor.korspeak.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * PaymentActivity's WebViewClient: the payment pages stay in the WebView, and the page's return
 * link (korspeak://payment?paymentNo=..., or with errMsg when the payment failed) opens
 * PaymentResultActivity with that link as its data.
 */
public class PaymentWebViewClient extends WebViewClient {
    /** Scheme of the payment page's return link; the manifest gives it to PaymentResultActivity. */
    public static final String RETURN_SCHEME = "korspeak";

    private Activity activity;

    public PaymentWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);

        // Returning false lets the WebView load web pages itself, so the payment steps stay inside
        // it.
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return false;
        }

        if (RETURN_SCHEME.equals(uri.getScheme())) { // 결제 완료 후 복귀
            Intent intent = new Intent(activity, PaymentResultActivity.class);
            intent.setData(uri);
            activity.startActivity(intent);
            // Finishing the payment screen means back from the result screen does not return to
            // the payment page.
            activity.finish();
            return true;
        }

        return false;
    }
}
