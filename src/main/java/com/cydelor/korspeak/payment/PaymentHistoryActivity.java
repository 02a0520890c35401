/*
 * Lists the user's past payments for a period picked in a spinner that sits in the list header.
 * The header view holder fetches the period codes and fills the spinner. Each selection calls
 * loadHistory, which replaces the shared items list and notifies the adapter; onCreate itself
 * never requests history. HistoryAdapter shows one header row plus one row per payment, or a
 * single placeholder row with the empty message when there are none. Tapping a payment row opens
 * PaymentResultActivity with that row's payment number.
 */
package com.cydelor.korspeak.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.phoneme.adapter.CodeAdapter;
import com.cydelor.korspeak.phoneme.adapter.HeaderAdapter;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.api.CodeApi;
import com.cydelor.korspeak.api.PaymentApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.CodeItem;
import com.cydelor.korspeak.api.model.PaymentInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentHistoryActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    /**
     * Replaced wholesale by each successful loadHistory and read directly by HistoryAdapter; null
     * until the first load succeeds.
     */
    private List<PaymentInfo> items;
    private HistoryAdapter adapter;

    /**
     * Requests payments for a period code taken from the selected CodeItem. On success the new
     * list is swapped in and every row is redrawn; a false result shows the server message and
     * keeps the old list.
     */
    private void loadHistory(String period) {
        RetrofitClient.createService(PaymentApi.class, getApplicationContext()).getPayments(period)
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
                                items = body.getList(PaymentInfo.class);
                                // The adapter keeps no copy of the list, so this refresh is what
                                // makes it read the new items field.
                                adapter.notifyDataSetChanged();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created only once per activity instance; an existing one is kept.
        if (adapter == null) {
            adapter = new HistoryAdapter();
        }

        recyclerView.setAdapter(adapter);
    }

    /**
     * Describes a list with a header and no footer; this subclass supplies the counts, view
     * holders and row binding.
     */
    private class HistoryAdapter extends HeaderAdapter {
        @Override
        public boolean hasHeader() {
            return true;
        }

        @Override
        public boolean hasFooter() {
            return false;
        }

        @Override
        public int getBasicItemType(int position) {
            // Every basic row uses the same view type, because payment rows and the empty
            // placeholder share one layout and differ only in visibility.
            return 0;
        }

        @Override
        public int getBasicItemCount() {
            // Never returns less than 1, so a placeholder row always exists: null or empty items
            // give 1, and three payments give 3.
            return items == null || items.size() == 0 ? 1 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            View headerView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.list_item_payment_header, parent, false);
            return new HeaderViewHolder(headerView);
        }

        @Override
        public RecyclerView.ViewHolder createBasicItemViewHolder(ViewGroup parent, int viewType) {
            View basicView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.list_item_payment, parent, false);
            return new ItemViewHolder(basicView);
        }

        @Override
        public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        /**
         * Nothing to bind here, because the spinner and its listener are set up once in
         * HeaderViewHolder.
         */
        @Override
        public void bindHeaderView(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public void bindBasicItemView(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            // Both branches set every view's visibility, because a recycled holder may still carry
            // the state from an earlier bind.
            if (items != null && items.size() != 0) {
                viewHolder.dateText.setVisibility(View.VISIBLE);
                viewHolder.prodNameText.setVisibility(View.VISIBLE);
                viewHolder.priceText.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.emptyText.setVisibility(View.GONE);

                // position is used directly as the index into items.
                final PaymentInfo info = items.get(position);
                viewHolder.dateText.setText(info.getPaymentDate());
                viewHolder.prodNameText.setText(info.getProdName());
                viewHolder.priceText.setText(info.getDispPrice());
                // The listener captures this row's PaymentInfo, so a recycled holder gets a fresh
                // listener on each bind.
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), PaymentResultActivity.class);
                        intent.putExtra("paymentNo", info.getPaymentNo());
                        startActivity(intent);
                    }
                });
            } else {
                // Placeholder state: only the empty-message text stays visible.
                viewHolder.dateText.setVisibility(View.GONE);
                viewHolder.prodNameText.setVisibility(View.GONE);
                viewHolder.priceText.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.emptyText.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void bindFooterView(RecyclerView.ViewHolder holder, int position) {

        }


        /**
         * One holder covers both row kinds, because emptyText sits in the same layout as the
         * payment fields.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private View rootView;
            private CustomTextView dateText;
            private CustomTextView prodNameText;
            private CustomTextView priceText;
            private CustomTextView emptyText;
            private View divider;

            public ItemViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                dateText = itemView.findViewById(R.id.tv_payment_date);
                prodNameText = itemView.findViewById(R.id.tv_prod_name);
                priceText = itemView.findViewById(R.id.tv_price);
                emptyText = itemView.findViewById(R.id.tv_empty);
                divider = itemView.findViewById(R.id.divider);
            }
        }

        /**
         * Sets up the period spinner once per header holder. The selection listener is attached
         * before the options are requested, so selections made after the adapter arrives reach
         * loadHistory.
         */
        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            private Spinner periodSpinner;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                periodSpinner = itemView.findViewById(R.id.sp_period);
                periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The spinner items are the CodeItem objects given to CodeAdapter, and
                        // their code id is the period sent to getPayments.
                        CodeItem item = (CodeItem) parent.getItemAtPosition(position);

                        loadHistory(item.getCodeId());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                loadPeriodOptions();
            }

            /**
             * Requests the code list for group "20" and installs it as the spinner adapter. On any
             * failure the spinner stays empty, so no history is ever requested.
             */
            private void loadPeriodOptions() {
                RetrofitClient.createService(CodeApi.class, getApplicationContext())
                        .getCodeList("20").enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        ErrorHandler.showNetworkError(getApplicationContext(), t);
                    }

                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response.isSuccessful()) {
                            BaseResponse body = response.body();
                            if (body.isResult()) {
                                List<CodeItem> periodCodes = body.getList(CodeItem.class);
                                CodeAdapter periodAdapter = new CodeAdapter(getApplicationContext(),
                                        R.layout.spinner_item, periodCodes);
                                periodSpinner.setAdapter(periodAdapter);
                            } else {
                                Toast.makeText(getApplicationContext(), body.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            ErrorHandler.showHttpError(getApplicationContext(), response);
                        }
                    }
                });
            }
        }
    }
}
