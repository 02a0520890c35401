/*
 * Shows pronunciation accuracy per phoneme in three tabs, consonants, vowels and final consonants,
 * each a RecyclerView with its own adapter. onCreate reads periodTypeCode from the intent, wires
 * the views and loads the consonant tab. The other tabs load the first time they are selected
 * while their adapter is still empty. Each load calls LearningApi with periodTypeCode through
 * Retrofit, fills the matching adapter on success, or shows the server message or a network or
 * HTTP error. Each row draws two weighted bars, one for the user's percentage and one for the
 * other percentage in PhonemeScore.
 */
package com.cydelor.korspeak.pron;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.PhonemeScore;
import com.cydelor.korspeak.api.LearningApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccuracyActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Taken from the launching intent, null if the extra is absent, and sent unchanged with all
     * three accuracy requests.
     */
    private String periodTypeCode;

    private CustomTextView tvCons;
    private CustomTextView tvVowels;
    private CustomTextView tvFinalCons;

    private RecyclerView rvCons;
    private RecyclerView rvVowels;
    private RecyclerView rvFinalCons;

    /**
     * An empty adapter doubles as "not loaded yet", so a tab whose request failed or returned no
     * rows is requested again on its next click.
     */
    private PhonemeAdapter consAdapter;
    private PhonemeAdapter vowelsAdapter;
    private PhonemeAdapter finalConsAdapter;

    /**
     * Requests consonant scores; Retrofit delivers callbacks on the Android main thread, so the
     * adapter can be updated directly.
     */
    private void loadConsonants() {
        LearningApi learningApi = RetrofitClient.createService(LearningApi.class, getApplicationContext());
        Call<BaseResponse> call = learningApi.getConsAccuracy(periodTypeCode);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(getApplicationContext(), t);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse br = response.body();
                    // A false result with an HTTP success carries a server message that is shown
                    // instead of rows.
                    if (br.isResult()) {
                        // Replaces the whole list; setItems does not notify, so the explicit
                        // refresh is needed.
                        consAdapter.setItems(br.getList(PhonemeScore.class));
                        consAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(getApplicationContext(), br.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }else{
                    // Non-2xx responses go to the shared HTTP error display.
                    ErrorHandler.showHttpError(getApplicationContext(), response);
                }
            }
        });
    }

    /**
     * Same flow as loadConsonants, filling the final-consonant adapter.
     */
    private void loadFinalConsonants() {
        LearningApi learningApi = RetrofitClient.createService(LearningApi.class, getApplicationContext());
        Call<BaseResponse> call = learningApi.getFinalConsAccuracy(periodTypeCode);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(getApplicationContext(), t);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse br = response.body();
                    if (br.isResult()) {
                        finalConsAdapter.setItems(br.getList(PhonemeScore.class));
                        finalConsAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(getApplicationContext(), br.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }else{
                    ErrorHandler.showHttpError(getApplicationContext(), response);
                }
            }
        });
    }

    /**
     * Same flow as loadConsonants, filling the vowel adapter.
     */
    private void loadVowels() {

        LearningApi learningApi = RetrofitClient.createService(LearningApi.class, getApplicationContext());
        Call<BaseResponse> call = learningApi.getVowelAccuracy(periodTypeCode);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(getApplicationContext(), t);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse br = response.body();
                    if (br.isResult()) {
                        vowelsAdapter.setItems(br.getList(PhonemeScore.class));
                        vowelsAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(getApplicationContext(), br.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }else{
                    ErrorHandler.showHttpError(getApplicationContext(), response);
                }
            }
        });
    }


    /**
     * Each tab case gives the chosen tab the selected background and white text, resets the other
     * two to plain backgrounds and colorPrimary text, and shows only its own RecyclerView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cons:
                tvCons.setBackgroundResource(R.drawable.bg_tab_left_selected);
                tvVowels.setBackgroundResource(R.drawable.bg_tab_center);
                tvFinalCons.setBackgroundResource(R.drawable.bg_tab_right);
                tvCons.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                tvVowels.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                tvFinalCons.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

                rvCons.setVisibility(View.VISIBLE);
                rvVowels.setVisibility(View.GONE);
                rvFinalCons.setVisibility(View.GONE);

                // Loads lazily: an already filled tab is shown without a new request.
                if(consAdapter.getItemCount()== 0) {
                    loadConsonants();
                }

                break;

            case R.id.tv_vowels:
                tvCons.setBackgroundResource(R.drawable.bg_tab_left);
                tvVowels.setBackgroundResource(R.drawable.bg_tab_center_selected);
                tvFinalCons.setBackgroundResource(R.drawable.bg_tab_right);
                tvCons.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                tvVowels.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                tvFinalCons.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

                rvCons.setVisibility(View.GONE);
                rvVowels.setVisibility(View.VISIBLE);
                rvFinalCons.setVisibility(View.GONE);

                if(vowelsAdapter.getItemCount()== 0) {
                    loadVowels();
                }
                break;

            case R.id.tv_finalcons:
                tvCons.setBackgroundResource(R.drawable.bg_tab_left);
                tvVowels.setBackgroundResource(R.drawable.bg_tab_center);
                tvFinalCons.setBackgroundResource(R.drawable.bg_tabl_right_selected);
                tvCons.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                tvVowels.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                tvFinalCons.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                rvCons.setVisibility(View.GONE);
                rvVowels.setVisibility(View.GONE);
                rvFinalCons.setVisibility(View.VISIBLE);

                if(finalConsAdapter.getItemCount()== 0) {
                    loadFinalConsonants();
                }
                break;

            // The back button shares this listener and just closes the screen.
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accuracy);

        periodTypeCode = getIntent().getStringExtra("periodTypeCode");

        tvCons = findViewById(R.id.tv_cons);
        tvVowels = findViewById(R.id.tv_vowels);
        tvFinalCons = findViewById(R.id.tv_finalcons);

        rvCons = findViewById(R.id.rv_cons);
        rvVowels = findViewById(R.id.rv_vowels);
        rvFinalCons = findViewById(R.id.rv_final_cons);

        // Each RecyclerView gets its own LayoutManager, since one instance cannot be attached to
        // two RecyclerViews.
        rvCons.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvVowels.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvFinalCons.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        consAdapter  = new PhonemeAdapter();
        vowelsAdapter  = new PhonemeAdapter();
        finalConsAdapter  = new PhonemeAdapter();

        rvCons.setAdapter(consAdapter);
        rvVowels.setAdapter(vowelsAdapter);
        rvFinalCons.setAdapter(finalConsAdapter);

        tvCons.setOnClickListener(this);
        tvVowels.setOnClickListener(this);
        tvFinalCons.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        // Only the consonant tab loads at startup; the others wait for their first click.
        loadConsonants();
    }


    /**
     * Shared adapter for all three tabs; it holds no data until setItems is called by a load.
     */
    private class PhonemeAdapter extends RecyclerView.Adapter {
        private List<PhonemeScore> items;

        public void setItems(List<PhonemeScore> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // Treating a null list as zero rows keeps an unloaded tab empty and lets onClick
            // detect that it still needs loading.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhonemeViewHolder vh = (PhonemeViewHolder)holder;
            PhonemeScore score = items.get(position);
            vh.phonemeName.setText(score.getPhonemeName());

            // Both percentages arrive as strings; a non-integer value makes parseInt throw
            // NumberFormatException and stops the bind.
            int userPercent = Integer.parseInt(score.getUserPercent());
            int percent = Integer.parseInt(score.getPercent());

            // Chain each bar with its label across the parent, weighted by the percentage
            ConstraintSet userChain = new ConstraintSet();
            // Cloning the row's current constraints keeps everything else in the layout, and only
            // the chain is added before applying.
            userChain.clone(vh.container);
            // Bar and label weights always sum to 115. For 80% the bar gets weight 80 and the
            // label 35, so with match-constraint widths the bar spans 80/115 of the row. At 100%
            // the label still keeps weight 15.
            userChain.createHorizontalChain(ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, new int[] {vh.userPercentBar.getId(), vh.userPercentText.getId() }, new float[] { userPercent, 115-userPercent }, ConstraintSet.CHAIN_SPREAD);
            userChain.applyTo(vh.container);

            ConstraintSet averageChain = new ConstraintSet();
            // Cloned again after the first chain is applied, so the user chain stays in place
            // while the second bar is set up.
            averageChain.clone(vh.container);
            averageChain.createHorizontalChain(ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, new int[] {vh.percentBar.getId(), vh.percentText.getId() }, new float[] { percent, 115-percent }, ConstraintSet.CHAIN_SPREAD);
            averageChain.applyTo(vh.container);

            // The labels show the raw strings from the server, not the parsed integers.
            vh.userPercentText.setText(score.getUserPercent() +"%");
            vh.percentText.setText(score.getPercent() +"%");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_accuracy, parent, false);
            return new PhonemeViewHolder(view);
        }

        /**
         * Caches the row's views once per inflated row so binding does not look them up again.
         */
        private class PhonemeViewHolder extends RecyclerView.ViewHolder {
            private CustomTextView phonemeName;
            private View userPercentBar;
            private CustomTextView userPercentText;
            private View percentBar;
            private CustomTextView percentText;
            private ConstraintLayout container;

            public PhonemeViewHolder(View itemView) {
                super(itemView);
                container       = itemView.findViewById(R.id.cl_parent);
                phonemeName     = itemView.findViewById(R.id.tv_phoneme_name);
                userPercentBar  = itemView.findViewById(R.id.v_user_percent);
                userPercentText = itemView.findViewById(R.id.tv_user_percent);
                percentBar      = itemView.findViewById(R.id.v_percent);
                percentText     = itemView.findViewById(R.id.tv_percent);
            }
        }
    }
}
