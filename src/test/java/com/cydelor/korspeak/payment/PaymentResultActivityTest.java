/*
 * Opens PaymentResultActivity in four ways and checks what each shows: by paymentNo (detail), by
 * Play order id (result), and by a return link that failed or succeeded.
 */
package com.cydelor.korspeak.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cydelor.korspeak.AppTestBase;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.preferences.PrefKey;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PaymentResultActivityTest extends AppTestBase {
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PaymentResultActivity open(Intent intent) {
        return Robolectric.buildActivity(PaymentResultActivity.class, intent).setup().get();
    }

    @Test
    public void showsDetailByPaymentNoOrOrderIdAndTheReturnLinkOutcome() {
        logIn("demo", "demo1234");
        String paymentNo = server.recordPaidPayment("demo", 1, null);
        // Opened by paymentNo, the screen uses the detail title and hides the message. Viewing
        // this card payment leaves REMOVE_AD unset.
        PaymentResultActivity detail = open(new Intent().putExtra("paymentNo", paymentNo));
        waitUntil(() -> paymentNo.equals(text(detail, R.id.tv_payment_no)));
        assertEquals(detail.getString(R.string.pay_detail), text(detail, R.id.tv_title));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_message).getVisibility());
        assertEquals("1개월 멤버십", text(detail, R.id.tv_prod_name));
        assertEquals("신용카드", text(detail, R.id.tv_pay_method));
        assertNull(user().getString2(PrefKey.REMOVE_AD));

        server.recordPaidPayment("demo", 2, "GPA.1600");
        // Opened by orderId, the same kind of record shows the result title and the success
        // message instead.
        PaymentResultActivity byOrder = open(new Intent().putExtra("orderId", "GPA.1600"));
        waitUntil(() -> "GPA.1600".equals(text(byOrder, R.id.tv_order_id)));
        assertEquals(byOrder.getString(R.string.pay_result), text(byOrder, R.id.tv_title));
        assertEquals(byOrder.getString(R.string.pay_success), text(byOrder, R.id.tv_message));
        assertEquals("1년 멤버십", text(byOrder, R.id.tv_prod_name));

        // A return link with imp_success=false shows the URL-decoded errMsg and leaves the payment
        // number empty. This is checked without waiting.
        PaymentResultActivity failed = open(new Intent().setData(
                Uri.parse("korspeak://payment?imp_success=false&paymentNo=P1&errMsg=%EC%B9%B4%EB%93%9C%20%EA%B1%B0%EC%A0%88")));
        assertEquals("카드 거절", text(failed, R.id.tv_message));
        assertTrue(text(failed, R.id.tv_payment_no).isEmpty());

        // A return link with only paymentNo counts as success. The wait also covers the stored
        // user status being refreshed to include 0102, and the main screen is then flagged for
        // refresh.
        PaymentResultActivity paid = open(new Intent().setData(Uri.parse("korspeak://payment?paymentNo=" + paymentNo)));
        waitUntil(() -> paymentNo.equals(text(paid, R.id.tv_payment_no))
                && user().getString2(PrefKey.USER_STATUS).contains("0102"));
        assertEquals(paid.getString(R.string.pay_success), text(paid, R.id.tv_message));
        assertTrue(user().getBoolean(PrefKey.IS_REFRESH_MAIN, false));
    }
}
