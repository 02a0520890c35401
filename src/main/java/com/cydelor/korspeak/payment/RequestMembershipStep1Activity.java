/*
 * Shows membership products in a two-column grid and starts their purchase. The screen first
 * fetches product records from the server through PaymentApi and hands them to a BillingManager.
 * Once its setup listener reports OK, it asks the manager for store details of every product that
 * has a product id. Products whose SKU comes back get the store price copied onto them and are
 * appended to the shared products list, which ProductAdapter reads, and then the adapter is told
 * to redraw. Tapping a card either opens RequestMembershipStep2Activity with the product as JSON
 * or asks the BillingManager to launch the purchase flow.
 */
package com.cydelor.korspeak.payment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.cydelor.korspeak.CydelorApplication;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.util.CodeType;
import com.cydelor.korspeak.common.util.LogUtil;
import com.cydelor.korspeak.common.view.CustomButton;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.api.PaymentApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.Product;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestMembershipStep1Activity extends AppCompatActivity {

    /**
     * Created in onCreate before loadMembershipProducts runs, so the billing callbacks can call
     * notifyDataSetChanged on it.
     */
    private RequestMembershipStep1Activity.ProductAdapter productAdapter;

    /**
     * Holds only products that matched a returned store SKU; it is filled from the billing
     * callback and read by ProductAdapter by position.
     */
    private List<Product> products = new ArrayList<>();

    /**
     * Stays null until the server returns at least one product, which is why the purchase click
     * checks it before use.
     */
    private BillingManager billingManager;

    /**
     * Runs the chain of server list, then billing setup, then store detail query, each step
     * started from the previous step's callback. Several failure points show a toast or an error
     * handler. A setup code other than OK, an empty server list or a disconnect end the chain
     * silently and leave the grid empty.
     */
    private void loadMembershipProducts() {
        RetrofitClient.createService(PaymentApi.class, this.getApplicationContext()).getProducts().enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Transport failures such as no connection arrive here rather than in onResponse.
                ErrorHandler.showNetworkError(getApplicationContext(), t);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Non-2xx HTTP codes go to showHttpError; a 2xx whose result is false shows the
                // server's own message instead.
                if (response.isSuccessful()) {
                    BaseResponse body = response.body();
                    if (body.isResult()) {
                        List<Product> productList = body.getList(Product.class);
                        // An empty list ends the flow here with no message, and billingManager
                        // stays null.
                        if (productList.size() > 0) {
                            billingManager = new BillingManager(RequestMembershipStep1Activity.this, productList);
                            // The listener passed here receives the billing setup result, and the
                            // product details query is issued from inside it, so the query only
                            // runs after setup has reported OK.
                            billingManager.consumePurchase(new BillingClientStateListener() {
                                @Override
                                public void onBillingSetupFinished(BillingResult billingResult) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Products without a prodId are left out of the store
                                        // query.
                                        List<String> productIds = new ArrayList<>();
                                        for (Product product : productList) {
                                            if (!TextUtils.isEmpty(product.getProdId())) {
                                                productIds.add(product.getProdId());
                                            }
                                        }
                                        billingManager.queryProductDetails(productIds, new SkuDetailsResponseListener() {
                                            @Override
                                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    if (skuDetailsList != null) {
                                                        // Each returned SKU is compared with every server
                                                        // product, so three SKUs and four products make
                                                        // twelve comparisons. A product whose id the store
                                                        // did not return is never added and so never shown.
                                                        for (SkuDetails productDetails : skuDetailsList) {
                                                            for (Product product : productList) {
                                                                if (productDetails.getSku().equals(product.getProdId())) {
                                                                    // The store's formatted price string replaces both
                                                                    // server prices on a matched product.
                                                                    product.setPrice(productDetails.getPrice());
                                                                    product.setFixedPrice(productDetails.getPrice());
                                                                    products.add(product);
                                                                }
                                                            }
                                                            LogUtil.logToken(productDetails.getSku() + ": " + productDetails.getType()
                                                                    + ", " + productDetails.getPrice() + ", " + productDetails.getPriceCurrencyCode());
                                                        }

                                                        // Hands the store details to the manager and then
                                                        // runs its owned-purchase handling; both happen even
                                                        // when no product matched.
                                                        billingManager.setSkuDetails(skuDetailsList);
                                                        billingManager.processOwnedPurchases();

                                                        // With no match the grid stays empty and no message
                                                        // is shown.
                                                        if (products.size() > 0) {
                                                            productAdapter.notifyDataSetChanged();
                                                        }
                                                    } else {
                                                        // An OK code with a null list is reported to the
                                                        // user as no products.
                                                        Toast.makeText(getApplicationContext(),
                                                                getString(R.string.pay_no_prod), Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    // The billing response code is formatted into the
                                                    // message so the failing code is visible.
                                                    Toast.makeText(getApplicationContext(),
                                                            getString(R.string.pay_error_load_google_prod, billingResult.getResponseCode()), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    }
                                }

                                // A lost connection is ignored here; nothing retries or updates
                                // the screen.
                                @Override
                                public void onBillingServiceDisconnected() {

                                }
                            });
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), body.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_membership_step1);

        ((CydelorApplication) getApplication()).registerActivity(this);

        RecyclerView recyclerView = findViewById(R.id.rv_membership);
        // Two cards per row, so five products take three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // The adapter is attached before loading starts, so the asynchronous callbacks find
        // productAdapter already set.
        productAdapter = new ProductAdapter();
        recyclerView.setAdapter(productAdapter);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts the network and billing chain; the grid shows nothing until it completes.
        loadMembershipProducts();
    }

    /**
     * Binds items of the outer products list and keeps no list of its own, so changes to products
     * appear only after notifyDataSetChanged.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

        @Override
        public int getItemCount() {
            return products == null ? 0 : products.size();
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, final int position) {
            // Every view is set in both branches of each check below because holders are recycled;
            // dropping an else would leave the previous card's state on this one.
            final Product product = products.get(position);

            // Cards whose payment type converts to C1101 get a primary-color background, white
            // fixed price and white button; all others get a white card, gray fixed price and
            // yellow button.
            if (CodeType.convert(product.getPaymentTypeCode()) == CodeType.C1101) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.colorPrimary));
                holder.tvFixedPrice.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                holder.btnStart.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_round_white));
                holder.btnStart.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                // The detail visibility set here is overridden a few lines below by the prodDetail
                // check.
                holder.tvProdDetail.setVisibility(View.VISIBLE);
            } else {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.white));
                holder.tvFixedPrice.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray));
                holder.btnStart.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_round_yellow));
                holder.btnStart.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                holder.tvProdDetail.setVisibility(View.GONE);
            }

            // Flags are compared with the literal "Y"; any other value, null included, hides the
            // view.
            if ("Y".equals(product.getEventYn())) {
                holder.tvEvent.setVisibility(View.VISIBLE);
            } else {
                holder.tvEvent.setVisibility(View.GONE);
            }

            if ("Y".equals(product.getOfflineLearningYn())) {
                holder.tvArea.setVisibility(View.VISIBLE);
                holder.tvArea.setText(product.getArea());
            } else {
                holder.tvArea.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(product.getProdTag())) {
                holder.tvProdTag.setVisibility(View.GONE);
            } else {
                holder.tvProdTag.setVisibility(View.VISIBLE);
                holder.tvProdTag.setText(product.getProdTag());
            }

            holder.tvProdName.setText(product.getProdName());

            if (TextUtils.isEmpty(product.getProdDetail())) {
                holder.tvProdDetail.setVisibility(View.GONE);
            } else {
                holder.tvProdDetail.setVisibility(View.VISIBLE);
                holder.tvProdDetail.setText(product.getProdDetail());
            }

            // The end date is read as yyyyMMdd and shown as yyyy-MM-dd with a fixed suffix. Text
            // that does not parse hides the view instead of failing the bind.
            if (TextUtils.isEmpty(product.getEventEdDate())) {
                holder.tvEventEdDate.setVisibility(View.GONE);
            } else {
                holder.tvEventEdDate.setVisibility(View.VISIBLE);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                try {
                    Date date = simpleDateFormat.parse(product.getEventEdDate());
                    simpleDateFormat.applyPattern("yyyy-MM-dd");
                    holder.tvEventEdDate.setText(String.format("%s까지", simpleDateFormat.format(date)));
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.tvEventEdDate.setVisibility(View.GONE);
                }
            }

            // The fixed price is shown struck through only when it is non-empty and differs from
            // price. For example, 10,000 against 8,000 shows it, while equal strings hide it.
            if (!TextUtils.isEmpty(product.getFixedPrice())
                    && !product.getFixedPrice().equals(product.getPrice())) {
                holder.tvFixedPrice.setVisibility(View.VISIBLE);
                holder.tvFixedPrice.setText(product.getFixedPrice());
                // The OR keeps whatever paint flags the view already has.
                holder.tvFixedPrice.setPaintFlags(holder.tvFixedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.tvFixedPrice.setVisibility(View.GONE);
            }

            holder.tvPrice.setText(product.getPrice());

            // A rate of 0 hides the badge; any other value is formatted into the discount string.
            if (product.getDiscountRate() == 0) {
                holder.tvDiscountRate.setVisibility(View.GONE);
            } else {
                holder.tvDiscountRate.setVisibility(View.VISIBLE);
                holder.tvDiscountRate.setText(getString(R.string.pay_discount_rate, product.getDiscountRate()));
            }

            // The monthly price follows the same rule as the fixed price: it is shown only when
            // present and different from the full price.
            if (!TextUtils.isEmpty(product.getMonthPrice())
                    && !product.getMonthPrice().equals(product.getPrice())) {
                holder.tvMonthPrice.setVisibility(View.VISIBLE);
                holder.tvMonthPrice.setText(getString(R.string.pay_month_price2, product.getMonthPrice()));
            } else {
                holder.tvMonthPrice.setVisibility(View.GONE);
            }

            // A new listener is set on every bind, capturing this position's product, so a
            // recycled button never acts on the previous item.
            holder.btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on products that are not ready are ignored; tvReady below marks those
                    // cards.
                    if (!product.isReady()) {
                        return;
                    }

                    // Products without a store id go on to the second step as Gson JSON under
                    // "product", which that screen parses back. Products with an id go straight to
                    // the store purchase flow.
                    if (TextUtils.isEmpty(product.getProdId())) {
                        Gson gson = new Gson();
                        Intent intent = new Intent(getApplicationContext(), RequestMembershipStep2Activity.class);
                        intent.putExtra("product", gson.toJson(product));
                        startActivity(intent);
                    } else {
                        // Guards the case where billingManager was never created; the tap then
                        // does nothing.
                        if (billingManager != null) {
                            billingManager.launchPurchaseFlow(product.getProdId());
                        }
                    }
                }
            });

            if (product.isReady()) {
                holder.tvReady.setVisibility(View.GONE);
            } else {
                holder.tvReady.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent and false gives the item grid layout params without
            // attaching it twice.
            View itemView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.list_item_membership, parent, false);
            return new ProductViewHolder(itemView);
        }

        /**
         * Looks up each view once per inflated item so that binding does not search the view tree
         * again.
         */
        class ProductViewHolder extends RecyclerView.ViewHolder {
            private CardView cardView;
            private CustomTextView tvEvent;
            private CustomTextView tvArea;
            private CustomTextView tvProdTag;
            private CustomTextView tvProdName;
            private CustomTextView tvProdDetail;
            private CustomTextView tvEventEdDate;
            private CustomTextView tvFixedPrice;
            private CustomTextView tvPrice;
            private CustomTextView tvDiscountRate;
            private CustomTextView tvMonthPrice;
            private CustomTextView tvReady;
            private CustomButton btnStart;

            public ProductViewHolder(View itemView) {
                super(itemView);
                // The item layout's root must be a CardView, or this cast throws.
                this.cardView = (CardView) itemView;
                this.tvEvent = itemView.findViewById(R.id.tv_event);
                this.tvArea = itemView.findViewById(R.id.tv_area);
                this.tvProdTag = itemView.findViewById(R.id.tv_prod_tag);
                this.tvProdName = itemView.findViewById(R.id.tv_prod_name);
                this.tvProdDetail = itemView.findViewById(R.id.tv_prod_detail);
                this.tvEventEdDate = itemView.findViewById(R.id.tv_event_ed_date);
                this.tvFixedPrice = itemView.findViewById(R.id.tv_fixed_price);
                this.tvPrice = itemView.findViewById(R.id.tv_price);
                this.tvDiscountRate = itemView.findViewById(R.id.tv_discount_rate);
                this.tvMonthPrice = itemView.findViewById(R.id.tv_month_price);
                this.tvReady = itemView.findViewById(R.id.tv_ready);
                this.btnStart = itemView.findViewById(R.id.btn_start);
            }
        }
    }
}
