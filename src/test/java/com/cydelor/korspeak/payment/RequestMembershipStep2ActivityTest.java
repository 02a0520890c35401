/*
 * Walks RequestMembershipStep2Activity's home-visit form through validation and into
 * PaymentActivity. The WebView's return link is fed back to its client and then to
 * PaymentResultActivity, which shows the gateway failure message.
 */
package com.cydelor.korspeak.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cydelor.korspeak.AppTestBase;
import com.cydelor.korspeak.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class RequestMembershipStep2ActivityTest extends AppTestBase {
    /**
     * Passes a home-visit product as JSON in the product extra, with prodNo 3 and offline learning
     * Y.
     */
    private RequestMembershipStep2Activity open() {
        Intent intent = new Intent().putExtra("product", "{\"prodNo\":3,\"prodName\":\"3개월 방문 교정\","
                + "\"price\":\"150,000\",\"offlineLearningYn\":\"Y\",\"area\":\"서울\"}");
        return Robolectric.buildActivity(RequestMembershipStep2Activity.class, intent).setup().get();
    }

    /**
     * Sets 10:30 in the time dialog and picks branch index 1, then waits for the address block to
     * become visible.
     */
    private static void chooseTimeAndHome(RequestMembershipStep2Activity activity) {
        activity.findViewById(R.id.btn_time).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(10, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) activity.findViewById(R.id.sp_branch)).setSelection(1);
        waitUntil(() -> activity.findViewById(R.id.ll_address).getVisibility() == View.VISIBLE);
    }

    @Test
    public void payWithoutTimeOrHomeAddressShowsWarningAndStays() {
        RequestMembershipStep2Activity activity = open();
        TextView error = activity.findViewById(R.id.tv_error_message);
        // The address block starts hidden. Paying before a time is chosen shows the time warning
        // in the error view.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_address).getVisibility());
        activity.findViewById(R.id.btn_pay).performClick();
        assertEquals(activity.getString(R.string.pay_warn_time), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());

        chooseTimeAndHome(activity);
        ((EditText) activity.findViewById(R.id.et_detail_addr)).setText("  ");
        activity.findViewById(R.id.btn_pay).performClick();
        assertEquals(activity.getString(R.string.pay_warn_no_address), error.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void homeVisitPaymentEndsAtResultShowingGatewayError() throws Exception {
        logIn("demo", "demo1234");
        RequestMembershipStep2Activity step2 = open();
        chooseTimeAndHome(step2);
        ((EditText) step2.findViewById(R.id.et_detail_addr)).setText("101동 202호");
        // A complete form starts the payment screen with prodNo 3, 10:30 packed as 1030, branch
        // code 1001 for index 1, and the typed address.
        step2.findViewById(R.id.btn_pay).performClick();
        Intent pay = shadowOf(step2).getNextStartedActivity();
        assertEquals(3, pay.getIntExtra("prodNo", 0));
        assertEquals("1030", pay.getStringExtra("learningStHourMin"));
        assertEquals("1001", pay.getStringExtra("branchCode"));
        assertEquals("101동 202호", pay.getStringExtra("detailAddr"));

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        WebView webView = payment.findViewById(R.id.wv_payment);
        // The payment WebView must refuse mixed http content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        ShadowWebView shadowWebView = shadowOf(webView);
        // The shadow WebView only records the URL, so the page is fetched directly. The return
        // link is cut out of its location.href redirect, and 15 is the length of the text
        // location.href=".
        waitUntil(() -> shadowWebView.getLastLoadedUrl() != null);
        String page;
        try (InputStream in = new URL(shadowWebView.getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String link = page.substring(page.indexOf("location.href=\"") + 15, page.indexOf("\";</script>"));
        // The client must intercept the link (return true) and finish the payment screen. It then
        // starts a result intent whose data is exactly that link.
        assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertTrue(payment.isFinishing());

        Intent result = shadowOf(payment).getNextStartedActivity();
        assertEquals(link, result.getDataString());
        // The result screen built from that intent shows the gateway connection failure.
        PaymentResultActivity resultActivity = Robolectric.buildActivity(PaymentResultActivity.class, result).setup().get();
        assertEquals("결제 대행사에 연결할 수 없어 결제되지 않았습니다.",
                ((TextView) resultActivity.findViewById(R.id.tv_message)).getText().toString());
    }
}
