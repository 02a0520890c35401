/*
 * Checks how RequestMembershipStep1Activity's BillingManager handles Google Play purchase
 * callbacks. Pending purchases are queued in GOOGLE_INAPP_LIST and cleared once matched to a
 * loaded product, each leading to PaymentResultActivity by order id. Unmatched purchases stay
 * queued, and cancellations show a toast.
 */
package com.cydelor.korspeak.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.cydelor.korspeak.AppTestBase;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.preferences.PrefKey;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RequestMembershipStep1ActivityTest extends AppTestBase {
    /**
     * Set by openStore so each test can read the intents the activity started.
     */
    private RequestMembershipStep1Activity activity;

    /**
     * Counts earlier product requests first, because the log may already hold such lines. This way
     * the later check proves that startup itself asked for the product list.
     */
    private BillingManager openStore() throws Exception {
        logIn("demo", "demo1234");
        long asked = server.getLog().stream().filter(l -> l.startsWith("GET /api/products -> 200")).count();
        activity = Robolectric.buildActivity(RequestMembershipStep1Activity.class).setup().get();
        waitUntil(() -> ReflectionHelpers.getField(activity, "billingManager") != null);
        assertTrue(server.getLog().stream().filter(l -> l.startsWith("GET /api/products -> 200")).count() > asked);
        return (BillingManager) ReflectionHelpers.getField(activity, "billingManager");
    }

    /**
     * Builds a Play Billing Purchase from JSON with purchaseState 1 and a purchase token derived
     * from the order id.
     */
    private static Purchase purchase(String sku, String orderId) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku
                + "\",\"purchaseState\":1,\"purchaseToken\":\"t-" + orderId + "\"}", "sig");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void storeUnavailableLeavesGridEmptyAndPurchaseOpensResultWithoutAds() throws Exception {
        BillingManager billing = openStore();
        RecyclerView grid = activity.findViewById(R.id.rv_membership);
        // With the store unavailable the grid has no items, and no toast is shown.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A successful known purchase is not left queued and opens PaymentResultActivity with its
        // order id. Setting up that result screen is what stores REMOVE_AD as 1.
        billing.onPurchasesUpdated(result(BillingResponseCode.OK),
                Collections.singletonList(purchase("membership_1y", "GPA.1300")));
        assertTrue(user().getStringList(PrefKey.GOOGLE_INAPP_LIST).isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GPA.1300", next.getStringExtra("orderId"));
        Robolectric.buildActivity(PaymentResultActivity.class, next).setup();
        assertEquals("1", user().getString2(PrefKey.REMOVE_AD));
    }

    @Test
    public void pendingPurchasesCompleteOldestFirstAndUnknownOnesStayPending() throws Exception {
        BillingManager billing = openStore();
        // Queued entries use the form sku, backtick, order id. With GPA.1301 already queued, a new
        // purchase empties the list, but only one result screen is started, for GPA.1301.
        user().putStringList(PrefKey.GOOGLE_INAPP_LIST, Arrays.asList("membership_1m`GPA.1301"));
        billing.onPurchasesUpdated(result(BillingResponseCode.OK),
                Collections.singletonList(purchase("membership_1y", "GPA.1302")));
        assertTrue(user().getStringList(PrefKey.GOOGLE_INAPP_LIST).isEmpty());
        assertEquals("GPA.1301", shadowOf(activity).getNextStartedActivity().getStringExtra("orderId"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A purchase whose sku matches no loaded product stays queued in the same format, shows
        // the missing-product toast, and starts nothing.
        billing.onPurchasesUpdated(result(BillingResponseCode.OK),
                Collections.singletonList(purchase("gone_item", "GPA.1303")));
        assertEquals(Arrays.asList("gone_item`GPA.1303"), user().getStringList(PrefKey.GOOGLE_INAPP_LIST));
        assertEquals(activity.getString(R.string.pay_no_prod_kor_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A user-cancelled result with a null purchase list only shows the cancel toast.
        billing.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals(activity.getString(R.string.pay_cancel_user), ShadowToast.getTextOfLatestToast());
    }
}
