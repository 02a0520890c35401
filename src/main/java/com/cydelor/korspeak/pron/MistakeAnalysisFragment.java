/*
 * Shows a pronunciation analysis screen: a line chart of the user's scores against an average
 * score over a chosen period, plus three lists of phoneme groups with per-phoneme percentages for
 * consonants, vowels and final consonants. onCreateView sets a default period code, binds views,
 * creates the three adapters, requests the period list for the spinner, then configures the chart.
 * onResume locks or unlocks the screen from the stored member status and fires four asynchronous
 * requests whose callbacks fill the adapters and the chart. The fields scoreLabels, userScores and
 * scores are shared by updateChart and the axis formatter, and are replaced either by server data
 * or by fixed sample data when the screen is locked.
 */
package com.cydelor.korspeak.pron;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.util.CodeType;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.common.view.LockableNestedScrollView;
import com.cydelor.korspeak.phoneme.PhonemeType;
import com.cydelor.korspeak.phoneme.PhonemeTypeCodes;
import com.cydelor.korspeak.phoneme.adapter.CodeAdapter;
import com.cydelor.korspeak.phoneme.adapter.HeaderAdapter;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.api.CodeApi;
import com.cydelor.korspeak.api.LearningApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.CodeItem;
import com.cydelor.korspeak.api.model.MemberStatus;
import com.cydelor.korspeak.api.model.Phoneme;
import com.cydelor.korspeak.api.model.PhonemeGroup;
import com.cydelor.korspeak.api.model.ScoreChart;
import com.cydelor.korspeak.preferences.PrefKey;
import com.cydelor.korspeak.preferences.UserPreferences;
import com.cydelor.korspeak.payment.RequestMembershipStep1Activity;
import com.cydelor.korspeak.user.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MistakeAnalysisFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach only when the context is an Activity, and used as the Context for every
     * request, preference lookup, toast and inflation here, so it stays null if the fragment is
     * attached to some other context.
     */
    private Activity activity;

    /**
     * These views are switched together by setLocked: the scroll lock, the membership card and the
     * veil overlay.
     */
    private LockableNestedScrollView analysisScrollView;
    private CardView membershipCard;
    private View veilView;

    private Spinner periodSpinner;
    /**
     * Period code sent with every score and mistake request and passed on to AccuracyActivity; it
     * starts as C2001's code and changes only when a member picks a spinner item.
     */
    private String periodTypeCode;
    private LineChart chart;

    private CustomTextView rankText;

    /**
     * Created once per fragment instance; bindViews reuses them when non-null, so their items
     * survive a recreated view.
     */
    private MistakeAdapter consAdapter, vowelsAdapter, finalConsAdapter;

    /**
     * Read by index: x position i of both chart lines and label i of the axis belong to the same
     * point, so the three lists are replaced together in loadScores and loadSampleData.
     */
    private List<String> scoreLabels;
    private List<Float> userScores;
    private List<Float> scores;

    /**
     * Turns an x-axis value into a tick label by truncating it to an index, e.g. 2.7 becomes index
     * 2, and reformatting that label from yyyyMMdd to MM.dd.
     */
    private IAxisValueFormatter axisFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int v = (int)value;
            if (scoreLabels == null) {
                return "";
            }

            // The axis value is cast to an int and used as an index into scoreLabels, so chart
            // entry x positions must match label positions one for one. With no labels loaded yet,
            // or past the last label, the axis shows empty text.
            String label;
            try{
                label = scoreLabels.get(v);
            }catch (IndexOutOfBoundsException e) {
                return "";
            }

            return formatDate(label);
        }

        // A label that does not parse as yyyyMMdd returns an empty string instead of throwing, so
        // one malformed label blanks only its own tick.
        private String formatDate(String strDate) {
            Date date;
            try{
                date = new SimpleDateFormat("yyyyMMdd").parse(strDate);
            }catch (ParseException e) {
                return "";
            }

            SimpleDateFormat newFormat = new SimpleDateFormat("MM.dd");
            return newFormat.format(date);
        }
    };

    /**
     * 멤버십 회원으로 접근하지 않았을때 화면을 못만지게 막음.
     */
    private void setLocked(boolean unlock) {
        // Passing true enables scrolling and the spinner and hides the card and veil; passing
        // false does the reverse and also fills the chart and lists with sample data so the veiled
        // screen still shows content.
        if (unlock) {
            analysisScrollView.setScrollingEnabled(true);
            periodSpinner.setEnabled(true);
            membershipCard.setVisibility(View.GONE);
            veilView.setVisibility(View.GONE);
        }else{
            analysisScrollView.setScrollingEnabled(false);
            periodSpinner.setEnabled(false);
            membershipCard.setVisibility(View.VISIBLE);
            veilView.setVisibility(View.VISIBLE);

            // loadSampleData touches the chart and all three adapters, so this branch may only run
            // after bindViews and setupChart, which onResume guarantees by coming after
            // onCreateView.
            loadSampleData();
        }
    }

    /**
     * Builds one Entry per element of scores with x equal to its index, matching the index the
     * axis formatter uses for labels; scores must be non-null when this runs.
     */
    private LineDataSet createAverageDataSet() {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i=0; i<scores.size(); ++i) {
            values.add(new Entry(i, scores.get(i)));
        }

        LineDataSet dataSet = new LineDataSet(values, getString(R.string.anal_avg));
        dataSet.setDrawIcons(false);
        dataSet.setColor(Color.rgb(0xff, 0xe9, 0x80));

        dataSet.setLineWidth(1.0f);

        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        // The fill is drawn from the line down to the left axis minimum, which setupChart fixes at
        // 0, so the shaded area always reaches the bottom of the chart.
        dataSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet iLineDataSet, LineDataProvider dataProvider) {
                return chart.getAxisLeft().getAxisMinimum();
            }
        });
        dataSet.setFillDrawable(ContextCompat.getDrawable(activity, R.color.chartAvg));

        return dataSet;
    }

    /**
     * Same indexing as the average set but over userScores, drawn as a thicker white line with no
     * fill and no point markers.
     */
    private LineDataSet createUserDataSet() {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i=0; i<userScores.size(); ++i) {
            values.add(new Entry(i, userScores.get(i)));
        }

        LineDataSet dataSet = new LineDataSet(values, getString(R.string.anal_you));
        dataSet.setDrawIcons(false);
        dataSet.setColor(Color.WHITE);

        dataSet.setLineWidth(2.5f);

        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawValues(false);
        return dataSet;
    }

    /**
     * Looks up every view, attaches listeners and adapters, and starts the period request last, so
     * the spinner and adapters exist before any callback can reach them.
     */
    private void bindViews(View root) {
        analysisScrollView = root.findViewById(R.id.sv_analysis);
        membershipCard = root.findViewById(R.id.cv_membership);
        veilView = root.findViewById(R.id.v_veil);

        periodSpinner = root.findViewById(R.id.sp_period);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Membership is re-read from preferences on every selection; with no stored status
                // or a status code other than C1903's, the handler returns before the period
                // changes, so nothing is reloaded.
                MemberStatus memberStatus = UserPreferences.getInstance(activity).getObject(PrefKey.USER_STATUS, MemberStatus.class);
                if (memberStatus == null || !CodeType.C1903.getCode().equals(memberStatus.getMemberStatusCode())) {
                    return;
                }

                // The cast relies on the spinner's adapter being the CodeAdapter of CodeItem built
                // in loadPeriods.
                CodeItem selectedItem = (CodeItem)parent.getItemAtPosition(position);
                periodTypeCode = selectedItem.getCodeId();

                // The four requests run concurrently with the same period code; each callback
                // updates only its own view, so they may finish in any order.
                loadScores();
                loadConsMistakes();
                loadVowelMistakes();
                loadFinalConsMistakes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rankText = root.findViewById(R.id.tv_rank);
        RecyclerView consRecyclerView = root.findViewById(R.id.rv_cons);
        consRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The null checks keep the adapters, and the data already in them, when the view is
        // recreated for the same fragment instance.
        if (consAdapter == null) {
            consAdapter = new MistakeAdapter(PhonemeType.CONS);
        }
        consRecyclerView.setAdapter(consAdapter);

        RecyclerView vowelsRecyclerView = root.findViewById(R.id.rv_vowels);
        vowelsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        if (vowelsAdapter == null) {
            vowelsAdapter = new MistakeAdapter(PhonemeType.VOWELS);
        }
        vowelsRecyclerView.setAdapter(vowelsAdapter);

        RecyclerView finalConsRecyclerView = root.findViewById(R.id.rv_final_cons);
        finalConsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        if (finalConsAdapter == null) {
            finalConsAdapter = new MistakeAdapter(PhonemeType.FINALCONS);
        }
        finalConsRecyclerView.setAdapter(finalConsAdapter);

        // Both buttons are handled by this fragment's onClick, which switches on the view id.
        root.findViewById(R.id.btn_apply_member).setOnClickListener(this);
        root.findViewById(R.id.btn_accuracy).setOnClickListener(this);

        loadPeriods();
    }

    /**
     * Configures the chart once per view: x labels at the bottom, a left axis fixed from 0 to 5
     * with light grid lines, no right axis, and a centered legend with circle markers; the
     * animation plays when this runs.
     */
    private void setupChart(View root) {
        chart = root.findViewById(R.id.chart);
        // no description text
        chart.getDescription().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        AxisBase leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.rgb(0xff, 0xf6, 0xc9));
        // With COMPLEX_UNIT_PX the value passes through unchanged, so the grid line width is 1
        // pixel on any screen density.
        leftAxis.setGridLineWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1.0f, getResources().getDisplayMetrics()));
        leftAxis.setAxisMaximum(5.0f);
        leftAxis.setAxisMinimum(0.0f);

        chart.getAxisRight().setEnabled(false);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);

        chart.animateXY(500, 500);
    }

    /**
     * Each load follows the same flow: a network failure shows a network error, an HTTP error
     * shows the HTTP error, a successful response whose result flag is false toasts the server
     * message, and otherwise the returned groups replace the adapter's list.
     */
    private void loadConsMistakes() {
        // periodTypeCode must already be set: it defaults to C2001 in onCreateView before any load can run.
        RetrofitClient.createService(LearningApi.class, activity).getConsMistakes(periodTypeCode).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(activity, t);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();
                    if (baseResponse.isResult()) {
                        List<PhonemeGroup> groups = baseResponse.getList(PhonemeGroup.class);
                        consAdapter.setItems(groups);
                        // A full refresh is needed because setItems swaps the list reference
                        // without notifying the RecyclerView.
                        consAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(activity, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }else{
                    ErrorHandler.showHttpError(activity, response);
                }
            }
        });
    }

    /**
     * Same flow as loadConsMistakes, filling the final-consonant adapter with groups for the
     * current period.
     */
    private void loadFinalConsMistakes() {
        RetrofitClient.createService(LearningApi.class, activity).getFinalConsMistakes(periodTypeCode).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(activity, t);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();
                    if (baseResponse.isResult()) {
                        List<PhonemeGroup> groups = baseResponse.getList(PhonemeGroup.class);
                        finalConsAdapter.setItems(groups);
                        finalConsAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(activity, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }else{
                    ErrorHandler.showHttpError(activity, response);
                }
            }
        });
    }

    /**
     * Same flow as loadConsMistakes, filling the vowel adapter with groups for the current period.
     */
    private void loadVowelMistakes() {
        RetrofitClient.createService(LearningApi.class, activity).getVowelMistakes(periodTypeCode).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(activity, t);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();
                    if (baseResponse.isResult()) {
                        List<PhonemeGroup> groups = baseResponse.getList(PhonemeGroup.class);
                        vowelsAdapter.setItems(groups);
                        vowelsAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(activity, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }else{
                    ErrorHandler.showHttpError(activity, response);
                }
            }
        });
    }

    /**
     * Replaces labels, user scores and average scores from one ScoreChart and redraws; if the
     * response carries no value, the chart keeps whatever it showed before, sample data included.
     */
    private void loadScores() {
        RetrofitClient.createService(LearningApi.class, activity).getPronounceScores(periodTypeCode).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(activity, t);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();
                    if (baseResponse.isResult()) {
                        ScoreChart data = baseResponse.getValue(ScoreChart.class);
                        // Only a non-null chart object replaces the lists, so a partial update
                        // from a missing value cannot happen.
                        if (data != null) {
                            scoreLabels = data.getScoreLabelList();
                            userScores = data.getUserScoreList();
                            scores = data.getScoreList();
                            updateChart();
                        }
                    }else{
                        Toast.makeText(activity, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }else{
                    ErrorHandler.showHttpError(activity, response);
                }
            }
        });
    }

    /**
     * Fetches the code list requested with "20" and wraps it in a CodeAdapter using spinner_item
     * rows; when the result flag is false no adapter is set and no message is shown.
     */
    private void loadPeriods() {
        RetrofitClient.createService(CodeApi.class, activity).getCodeList("20").enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(activity, t);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();
                    if (baseResponse.isResult()) {
                        List<CodeItem> categories = baseResponse.getList(CodeItem.class);
                        CodeAdapter adapter = new CodeAdapter(activity, R.layout.spinner_item, categories);
                        // Setting the adapter gives the spinner its items; later selections go
                        // through the listener installed in bindViews.
                        periodSpinner.setAdapter(adapter);
                    }
                }else {
                    ErrorHandler.showHttpError(activity, response);
                }
            }
        });
    }

    /**
     * Rebuilds the whole LineData from the current fields on each call; the formatter is
     * reattached every time, and the average set is added before the user set so the user line is
     * drawn over the filled average area.
     */
    private void updateChart() {
        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(axisFormatter);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(createAverageDataSet());
        dataSets.add(createUserDataSet());

        LineData data = new LineData(dataSets);
        chart.setData(data);

        // invalidate makes the chart redraw with the new data immediately.
        chart.invalidate();
    }

    /**
     * Fills the chart with seven fixed points and each list with three identical groups, used only
     * while the screen is locked behind the veil.
     */
    private void loadSampleData() {
        scoreLabels = Arrays.asList(new String[] {"20190302","20190303","20190304","20190305","20190306","20190307","20190308"});
        userScores = Arrays.asList(new Float[] {3f, 2f, 1f, 3f, 4f, 5f, 4f});
        scores = Arrays.asList(new Float[] {2f, 1f, 0f, 3f, 1f, 3f, 2f});

        updateChart();

        List<Phoneme> phonemeList = new ArrayList<>();
        // Each sample percent is "00", which bindBasicItemView shows as "(00%)"; the same phoneme
        // list instance is shared by the three groups.
        phonemeList.add(new Phoneme("ㄴ", "00"));
        phonemeList.add(new Phoneme("ㄷ", "00"));
        phonemeList.add(new Phoneme("ㄹ", "00"));
        List<PhonemeGroup> groupList = new ArrayList<>();
        groupList.add(new PhonemeGroup("ㄱ", phonemeList));
        groupList.add(new PhonemeGroup("ㄱ", phonemeList));
        groupList.add(new PhonemeGroup("ㄱ", phonemeList));
        consAdapter.setItems(groupList);
        consAdapter.notifyDataSetChanged();

        phonemeList = new ArrayList<>();
        phonemeList.add(new Phoneme("ㅓ", "00"));
        phonemeList.add(new Phoneme("ㅗ", "00"));
        phonemeList.add(new Phoneme("ㅜ", "00"));
        groupList = new ArrayList<>();
        groupList.add(new PhonemeGroup("ㅏ", phonemeList));
        groupList.add(new PhonemeGroup("ㅏ", phonemeList));
        groupList.add(new PhonemeGroup("ㅏ", phonemeList));
        vowelsAdapter.setItems(groupList);
        vowelsAdapter.notifyDataSetChanged();

        phonemeList = new ArrayList<>();
        phonemeList.add(new Phoneme("ㄴ", "00"));
        phonemeList.add(new Phoneme("ㄷ", "00"));
        phonemeList.add(new Phoneme("ㄹ", "00"));
        groupList = new ArrayList<>();
        groupList.add(new PhonemeGroup("ㄱ", phonemeList));
        groupList.add(new PhonemeGroup("ㄱ", phonemeList));
        groupList.add(new PhonemeGroup("ㄱ", phonemeList));
        finalConsAdapter.setItems(groupList);
        finalConsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other Context leaves activity null.
        if (context instanceof Activity) {
            activity = (Activity)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The period code is set before bindViews so every request has a code even before the
        // spinner list arrives, and setupChart runs after bindViews so chart is assigned before
        // onResume can call updateChart.
        View v = inflater.inflate(R.layout.fragment_analysis, container, false);
        periodTypeCode = CodeType.C2001.getCode();
        bindViews(v);
        setupChart(v);
        return v;
    }

    @Override
    public void onClick(View v) {
        // The membership button goes to the membership request screen when user info is stored and
        // to login otherwise, both started for a result with request codes from PhonemeTypeCodes;
        // the accuracy button passes the current period code under the "periodTypeCode" extra.
        switch(v.getId()) {
            case R.id.btn_apply_member:
                if (UserPreferences.getInstance(activity).hasUserInfo()) {
                    Intent intent = new Intent(activity, RequestMembershipStep1Activity.class);
                    startActivityForResult(intent, PhonemeTypeCodes.REQUEST_MEMBERSHIP);
                }else{
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivityForResult(intent, PhonemeTypeCodes.REQUEST_LOGIN);
                }
                break;

            case R.id.btn_accuracy:
                Intent intent = new Intent(activity, AccuracyActivity.class);
                intent.putExtra("periodTypeCode", periodTypeCode);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any stored status unlocks the screen, whatever its code; no status locks it and loads
        // sample data. Because this runs on every resume, returning from login or membership
        // screens re-evaluates the lock.
        MemberStatus status = UserPreferences.getInstance(activity).getObject(PrefKey.USER_STATUS, MemberStatus.class);
        if (status == null) {
            setLocked(false);
        } else {
            setLocked(true);
        }

        // These loads run in both cases, and each successful response replaces the matching sample
        // data.
        loadScores();
        loadConsMistakes();
        loadVowelMistakes();
        loadFinalConsMistakes();
    }

    /**
     * Shows one header row whose title depends on the phoneme type, followed by one row per
     * PhonemeGroup; there is never a footer.
     */
    private class MistakeAdapter extends HeaderAdapter {

        /**
         * Held by reference and swapped by setItems; a null list yields zero basic rows.
         */
        private List<PhonemeGroup> items;

        private PhonemeType type;

        /**
         * All basic rows share a single view type.
         */
        @Override
        public int getBasicItemType(int position) {
            return 0;
        }

        public void setItems(List<PhonemeGroup> list) {
            items = list;
        }

        @Override
        public boolean hasHeader() {
            return true;
        }

        @Override
        public boolean hasFooter() {
            return false;
        }

        @Override
        public int getBasicItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void bindHeaderView(RecyclerView.ViewHolder holder, int position) {
            HeaderHolder viewHolder = (HeaderHolder)holder;
            // A type outside these three cases leaves the header text as inflated.
            switch (type) {
                case CONS:
                    viewHolder.headerText.setText(MistakeAnalysisFragment.this.getString(R.string.anal_cons));
                    break;

                case VOWELS:
                    viewHolder.headerText.setText(MistakeAnalysisFragment.this.getString(R.string.anal_vowels));
                    break;

                case FINALCONS:
                    viewHolder.headerText.setText(MistakeAnalysisFragment.this.getString(R.string.anal_final_cons));
                    break;
            }
        }

        @Override
        public void bindFooterView(RecyclerView.ViewHolder holder, int position) {}

        @Override
        public void bindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            PhonemeGroupHolder viewHolder = (PhonemeGroupHolder)holder;
            // The position received here is used directly as the index into items.
            PhonemeGroup group = items.get(position);

            viewHolder.phonemeText.setText(group.getPhonemeName());

            // Holders are recycled, so old child rows must be cleared first; otherwise percent
            // rows from earlier groups would pile up in the container.
            viewHolder.phonemeContainer.removeAllViews();
            List<Phoneme> list = group.getPhonemeList();
            for (Phoneme phoneme : list) {
                View v = LayoutInflater.from(activity).inflate(R.layout.list_item_mistake_percent, viewHolder.phonemeContainer, false);
                CustomTextView phonemeText = v.findViewById(R.id.tv_phoneme);
                CustomTextView percentText = v.findViewById(R.id.tv_percent);

                phonemeText.setText(phoneme.getPhonemeName());
                // The percent is wrapped as text, e.g. a percent of 42 becomes "(42%)".
                percentText.setText("(" + phoneme.getPercent() + "%)");

                viewHolder.phonemeContainer.addView(v);
            }
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.list_item_mistake_header, parent, false);
            return new HeaderHolder(v);
        }

        @Override
        public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
            // Never called in practice, since hasFooter returns false.
            return null;
        }

        @Override
        public RecyclerView.ViewHolder createBasicItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.list_item_mistake, parent, false);
            return new PhonemeGroupHolder(v);
        }

        class PhonemeGroupHolder extends RecyclerView.ViewHolder {
            private CustomTextView phonemeText;
            private LinearLayout phonemeContainer;

            public PhonemeGroupHolder(View v) {
                super(v);
                phonemeText = v.findViewById(R.id.tv_phoneme);
                phonemeContainer = v.findViewById(R.id.ll_phoneme);
            }
        }

        class HeaderHolder extends RecyclerView.ViewHolder {
            private CustomTextView headerText;

            public HeaderHolder(View v) {
                super(v);
                headerText = v.findViewById(R.id.tv_header);
            }
        }

        /**
         * The type is fixed for the adapter's lifetime and only chooses the header title.
         */
        private MistakeAdapter(PhonemeType type) {
            this.type = type;
        }
    }
}
