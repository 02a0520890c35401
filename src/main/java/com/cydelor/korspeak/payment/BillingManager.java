/*
 * Wraps a Play Billing client for one-time in-app products: it loads product details, launches
 * purchase flows, consumes bought items and opens PaymentResultActivity for completed orders. Each
 * purchase, whether it arrives through onPurchasesUpdated or through processOwnedPurchases after a
 * detail load, is consumed, appended to a queue stored in UserPreferences under GOOGLE_INAPP_LIST,
 * and then completed. Completing matches the product id against the server productList, removes
 * the queue entry and, while entries remain, completes the next one first, so the result screen
 * opens only once the queue is empty. consumePurchase starts the client connection;
 * launchPurchaseFlow and processOwnedPurchases need skuDetails filled by queryProductDetails's
 * default listener or by setSkuDetails.
 */
package com.cydelor.korspeak.payment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.util.LogUtil;
import com.cydelor.korspeak.api.model.Product;
import com.cydelor.korspeak.preferences.PrefKey;
import com.cydelor.korspeak.preferences.UserPreferences;

import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    private Activity activity;
    private BillingClient billingClient;
    /**
     * Filled by the default detail listener or by setSkuDetails; launchPurchaseFlow and
     * processOwnedPurchases stop with a toast while it is null or empty.
     */
    private List<SkuDetails> skuDetails;
    /**
     * One listener shared by every consumeAsync call; it only reports non-OK response codes and
     * ignores the token.
     */
    private ConsumeResponseListener consumeListener;
    /**
     * Server product list used to map a Play product id to a product; may be null or empty, which
     * stops every completion.
     */
    private List<Product> productList;

    /**
     * Builds the client and registers this object for purchase updates, but does not connect;
     * consumePurchase starts the connection.
     */
    public BillingManager(Activity activity, List<Product> productList) {
        this.activity = activity;
        this.productList = productList;

        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(activity);
        // The billing library refuses to build a client unless pending purchases are enabled.
        billingClientBuilder.enablePendingPurchases();
        billingClientBuilder.setListener(this);

        billingClient = billingClientBuilder.build();
        consumeListener = (billingResult, purchaseToken) -> {
            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Toast.makeText(this.activity, activity.getString(R.string.pay_error_consum, billingResult.getResponseCode()), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Completes one queued order: checks the product is known, removes its queue entry, then
     * either drains the rest of the queue or opens the result screen.
     */
    private void completePurchase(String prodId, String orderId) {
        if(productList == null || productList.size()==0) {
            Toast.makeText(this.activity, activity.getString(R.string.pay_no_prod_kor_list), Toast.LENGTH_SHORT).show();
            return;
        }

        String prodNo = null;

        for (Product p : productList) {
            if (p.getProdId() != null && p.getProdId().equals(prodId)) {
                prodNo = String.valueOf(p.getProdNo());
                break;
            }
        }

        // Returning here happens before removal, so an unknown product's entry stays queued and is
        // retried by the next processNextPendingPurchase.
        if(prodNo == null){
            Toast.makeText(this.activity, activity.getString(R.string.pay_no_prod_kor_info), Toast.LENGTH_SHORT).show();
            return;
        }


        // Removal before the count check keeps this recursion finite. Example: queue [a`1, b`2];
        // completing a/1 leaves one entry, so b/2 is completed, the queue empties and the result
        // screen opens with orderId 2 only.
        removePendingPurchase(prodId, orderId);
        if(pendingPurchaseCount()>0) {
            processNextPendingPurchase();
            return;
        }

        Intent i = new Intent(activity, PaymentResultActivity.class);
        i.putExtra("orderId", orderId);
        activity.startActivity(i);
    }

    // Pending entries are stored as "prodId`orderId"
    private void savePendingPurchase(String prodId, String orderId){
        List<String> temp = UserPreferences.getInstance(this.activity).getStringList(PrefKey.GOOGLE_INAPP_LIST);
        temp.add(prodId+"`"+orderId);

        UserPreferences.getInstance(this.activity).putStringList(PrefKey.GOOGLE_INAPP_LIST, temp);
    }

    /**
     * Removes only the first exact match and writes back only when something was removed.
     */
    private void removePendingPurchase(String prodId, String orderId){
        List<String> temp = UserPreferences.getInstance(this.activity).getStringList(PrefKey.GOOGLE_INAPP_LIST);
        String tempRemove = prodId+"`"+orderId;

        int removeIndex = -1;

        for(int i=0; i<temp.size(); i++) {
            if(temp.get(i).equals(tempRemove)) {
                removeIndex = i;
                break;
            }
        }

        if(removeIndex>-1) {
            temp.remove(removeIndex);
            UserPreferences.getInstance(this.activity).putStringList(PrefKey.GOOGLE_INAPP_LIST, temp);
        }
    }

    /**
     * Reads the stored list on every call, so it reflects the latest save or removal.
     */
    private int pendingPurchaseCount(){
        return UserPreferences.getInstance(this.activity).getStringList(PrefKey.GOOGLE_INAPP_LIST).size();
    }

    /**
     * Consumption is asynchronous; saving and completing run at once without waiting for its
     * result, and only the first product id of the purchase is used.
     */
    private void processPurchase(Purchase purchase) {
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consume = consumeParams.build();

        billingClient.consumeAsync(consume, consumeListener);
        // Saving first means completePurchase always has an entry to remove, and a completion that
        // stops early leaves the order queued.
        savePendingPurchase(purchase.getSkus().get(0), purchase.getOrderId());
        completePurchase(purchase.getSkus().get(0), purchase.getOrderId());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK code with a null list skips this branch and falls through to the generic error
        // toast.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for(Purchase purchase : purchases) {
                processPurchase(purchase);
            }
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this.activity, activity.getString(R.string.pay_cancel_user), Toast.LENGTH_SHORT).show();
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(this.activity, activity.getString(R.string.pay_already), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.activity, activity.getString(R.string.pay_error)+billingResult.getResponseCode(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Completes only the first stored entry, because the loop breaks after one pass; an empty
     * queue does nothing. An entry "p1`o9" splits into p1 and o9, while an entry without the
     * separator makes index 1 throw ArrayIndexOutOfBoundsException.
     */
    public void processNextPendingPurchase(){
        List<String> temp = UserPreferences.getInstance(this.activity).getStringList(PrefKey.GOOGLE_INAPP_LIST);

        for(String t : temp){
            LogUtil.debug(t+", "+t.split("`")[0]+", "+t.split("`")[1]);
            completePurchase(t.split("`")[0], t.split("`")[1]);
            break;
        }
    }

    /**
     * Queries one-time ("inapp") product details; with a null listener a default one stores the
     * results and then processes owned purchases.
     */
    public void queryProductDetails(List<String> products, SkuDetailsResponseListener listener) {
        SkuDetailsParams.Builder queryProductDetailsParams =
                SkuDetailsParams.newBuilder();
        queryProductDetailsParams.setSkusList(products).setType("inapp");

        if(listener == null) {
            listener = (billingResult, skuDetailsList) -> {
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Toast.makeText(BillingManager.this.activity, BillingManager.this.activity.getString(R.string.pay_error_load_google_prod, billingResult.getResponseCode()), Toast.LENGTH_LONG).show();
                    return;
                }

                if(skuDetailsList == null) {
                    Toast.makeText(BillingManager.this.activity, BillingManager.this.activity.getString(R.string.pay_no_prod), Toast.LENGTH_LONG).show();
                    return;
                }

                for (SkuDetails details : skuDetailsList) {
                    LogUtil.debug(String.format("%s:\t, %s\t, %s\t, %s", details.getSku(), details.getType(), details.getPrice(), details.getPriceCurrencyCode()));
                }

                // Storing the details before processOwnedPurchases is required, since that method
                // stops when skuDetails is empty.
                BillingManager.this.skuDetails = skuDetailsList;

                processOwnedPurchases();
            };
        }

        billingClient.querySkuDetailsAsync(queryProductDetailsParams.build(), listener);
    }

    /**
     * Finds the stored details whose product id matches exactly and opens the Play purchase
     * screen; the outcome comes back through onPurchasesUpdated.
     */
    public void launchPurchaseFlow(String productId) {
        if(skuDetails == null || skuDetails.size() == 0) {
            Toast.makeText(this.activity, activity.getString(R.string.pay_no_prod) + " - purchase", Toast.LENGTH_SHORT).show();
            return;
        }

        SkuDetails detail = null;
        for(SkuDetails d : skuDetails) {
            if(d.getSku().equals(productId)) {
                detail = d;
                break;
            }
        }

        if(detail == null) {
            Toast.makeText(this.activity, activity.getString(R.string.pay_no_prod_id), Toast.LENGTH_SHORT).show();
            return;
        }

        BillingFlowParams.Builder billingFlowParamsBuilder =
                BillingFlowParams.newBuilder();
        billingFlowParamsBuilder.setSkuDetails(detail);

        BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Re-handles purchases the client reports as owned, for example ones bought but never
     * consumed, through the same consume, queue and complete path.
     */
    public void processOwnedPurchases() {
        if(skuDetails == null || skuDetails.size() == 0) {
            Toast.makeText(this.activity, activity.getString(R.string.pay_no_prod) + " - queryPurchases", Toast.LENGTH_LONG).show();
            return;
        }

        Purchase.PurchasesResult pResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> ownedPurchases = pResult.getPurchasesList();

        for(Purchase p : ownedPurchases){
            // Purchases in the pending state are skipped and are not queued here.
            if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                processPurchase(p);
            }
        }

    }

    /**
     * Lets a caller that passed its own listener to queryProductDetails store the details, because
     * only the default listener saves them.
     */
    public void setSkuDetails(List<SkuDetails> skuDetails) {
        this.skuDetails = skuDetails;
    }

    /**
     * Only starts the billing connection and reports setup through the given listener; nothing is
     * consumed here.
     */
    public void consumePurchase(BillingClientStateListener consumeParams) {
        billingClient.startConnection(consumeParams);

    }
}
