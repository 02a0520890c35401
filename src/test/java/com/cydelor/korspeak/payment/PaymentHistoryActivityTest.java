/*
 * Checks PaymentHistoryActivity's list, where row 0 is a period header with a spinner. Changing
 * the period reloads the list from the server. A paid row opens its detail screen.
 */
package com.cydelor.korspeak.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.korspeak.AppTestBase;
import com.cydelor.korspeak.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;

public class PaymentHistoryActivityTest extends AppTestBase {
    @Test
    public void periodListShowsEmptyRowThenPaidRowsThatOpenTheirDetail() {
        logIn("hana", "hana1234");
        PaymentHistoryActivity activity = Robolectric.buildActivity(PaymentHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The private items field being set marks the first load as finished.
        waitUntil(() -> ReflectionHelpers.getField(activity, "items") != null);
        // The header spinner offers six periods. With no payments there are still two rows, the
        // second showing the empty message.
        assertEquals(6, ((Spinner) list.getChildAt(0).findViewById(R.id.sp_period)).getCount());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tv_empty).getVisibility());

        // A paid plan-2 payment is recorded, then the spinner moves to index 1 to trigger a
        // reload. The wait holds until row 1 is a real payment rather than the empty row.
        String paymentNo = server.recordPaidPayment("hana", 2, null);
        ((Spinner) list.getChildAt(0).findViewById(R.id.sp_period)).setSelection(1);
        waitUntil(() -> list.getAdapter().getItemCount() == 2
                && list.getChildAt(1).findViewById(R.id.tv_empty).getVisibility() == View.GONE);
        View row = list.getChildAt(1);
        assertEquals("1년 멤버십", ((TextView) row.findViewById(R.id.tv_prod_name)).getText().toString());
        // Plan 2 shows as the one-year membership priced 79,000 won. Clicking the row opens
        // PaymentResultActivity with that paymentNo.
        assertEquals("79,000원", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentResultActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(paymentNo, detail.getStringExtra("paymentNo"));
    }
}
