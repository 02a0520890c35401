/*
 * onCreate sets up an empty list, then fetches the country codes once and hands them to the inner
 * adapter. Each row's tap sets RESULT_OK with that row's number and closes the screen. The back
 * button finishes without setting a result, so the caller gets RESULT_CANCELED. On an error
 * response or a network failure the list stays empty and only an error is shown.
 */
package com.cydelor.korspeak.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.api.CodeApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.CountryInfo;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Country number list for the phone step; a tap returns the chosen number as the "cntryNo" extra.
 */
public class CntryActivity extends AppCompatActivity {

    /**
     * Kept as a field so the network callback can fill the adapter that onCreate already attached
     * to the RecyclerView.
     */
    private CntryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cntry);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.rv_cntry);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CntryAdapter();
        recyclerView.setAdapter(adapter);

        loadCountries();
    }

    private void loadCountries() {
        CodeApi codeApi = RetrofitClient.createService(CodeApi.class, this);
        codeApi.getCountryCodes().enqueue(new Callback<BaseResponse>() { // 국가코드 조회
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse body = response.body();

                    if (body.isResult()) {
                        // The adapter's list is replaced as a whole, then notifyDataSetChanged
                        // redraws every row.
                        adapter.countries = body.getList(CountryInfo.class);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(CntryActivity.this, body.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ErrorHandler.showHttpError(CntryActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(CntryActivity.this, t);
            }
        });
    }

    private class CntryAdapter extends RecyclerView.Adapter<CntryAdapter.CntryHolder> {
        private List<CountryInfo> countries;

        @Override
        public int getItemCount() {
            // Until the response arrives countries is null, so the count is 0 and onBindViewHolder
            // is not called with a null list.
            return countries == null ? 0 : countries.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CntryHolder holder, int position) {
            // Final so the click listener below can capture it.
            final CountryInfo country = countries.get(position);

            holder.nameText.setText(country.getCntryName());
            // Example: a cntryNo of "82" is shown as "+82"; the extra returned on a tap holds the
            // number without the plus sign.
            holder.noText.setText(String.format("+%s", country.getCntryNo()));

            // The listener is set again on each bind because a recycled holder is reused for other
            // positions.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("cntryNo", country.getCntryNo());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }

        @NonNull
        @Override
        public CntryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row to the parent itself.
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cntry, parent, false);
            return new CntryHolder(rootView);
        }

        private class CntryHolder extends RecyclerView.ViewHolder {
            private CustomTextView nameText;
            private CustomTextView noText;

            public CntryHolder(@NonNull View itemView) {
                super(itemView);

                this.nameText = itemView.findViewById(R.id.tv_cntry_name);
                this.noText = itemView.findViewById(R.id.tv_cntry_no);
            }
        }
    }
}
