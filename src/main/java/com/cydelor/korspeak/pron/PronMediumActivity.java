/*
 * Shows one medium category of pronunciation practice: its title and image come from the launching
 * Intent, and below them is an expandable list of small categories, each holding a nested list of
 * sentences with star scores. onCreate reads the category ids, attaches SmallCategoryAdapter to
 * the outer RecyclerView, then fetches the small categories through LearningApi; when procStatus
 * is "F" it also sends deleteLearning for the medium id. Tapping a small category row toggles the
 * shared selectedIndex, so at most one nested sentence list is visible, and tapping a sentence
 * opens CorrectionActivity with every sentence id of that row. When that screen sets its static
 * needRefresh flag, onResume refetches that one small category and swaps it into the adapter in
 * place.
 */
package com.cydelor.korspeak.pron;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.api.LearningApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.CategoryInfo;
import com.cydelor.korspeak.api.model.SentenceScore;
import com.cydelor.korspeak.common.util.GlideHelper;
import com.cydelor.korspeak.common.util.LogUtil;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PronMediumActivity extends AppCompatActivity {
    /**
     * The network callbacks write into this adapter, so it must be created in onCreate before
     * loadSmallCategories is called.
     */
    private SmallCategoryAdapter smallAdapter;
    /**
     * Read once from the Intent and used in the path of every LearningApi call; a missing extra
     * leaves it at 0.
     */
    private int cateMediumId;
    /**
     * Not used here beyond being passed through unchanged to CorrectionActivity on each sentence
     * tap.
     */
    private String scoreTypeCode;
    private int cateLargeId;
    /**
     * Position of the one expanded small category row, or -1 when every row is collapsed;
     * SmallCategoryAdapter both reads and writes it.
     */
    private int selectedIndex = -1;

    /**
     * 중분류 완료 처리 API
     */
    private void completeMediumCategory() {
        LearningApi learningService = RetrofitClient.createService(LearningApi.class, getApplicationContext());

        // Only the medium id is sent, and the reply's message is shown as a long toast whether or
        // not its result flag is set; the list on screen is not touched.
        Call<BaseResponse> call = learningService.deleteLearning(cateMediumId);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();
                    Toast.makeText(getApplicationContext(), baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(getApplicationContext(), t);
            }
        });
    }

    /**
     * 소분류 목록 조회 API
     */
    private void loadSmallCategories() {
        LearningApi learningService = RetrofitClient.createService(LearningApi.class, getApplicationContext());

        // Both the large and medium ids go into the request, so onCreate must read them from the
        // Intent before this runs.
        Call<BaseResponse> call = learningService.getSmallCategories(cateLargeId, cateMediumId);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();

                    LogUtil.logMessage("get small list : " + response.body());

                    // A false result flag means the server refused the request, so its message is
                    // shown instead of list data.
                    if (baseResponse.isResult()) {
                        List<CategoryInfo> list = baseResponse.getList(CategoryInfo.class);

                        // An empty list leaves the adapter as it was, so on the first load
                        // categories stays null and the screen shows no rows.
                        if (list.size() > 0) {
                            // setCategories also resets the per-row sentence adapters, so a full
                            // reload drops every cached nested adapter.
                            smallAdapter.setCategories(list);
                            smallAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(getApplicationContext(), t);
            }
        });
    }

    /**
     * 소분류 점수 업데이트 API
     * @param cateSmallId 갱신할 소분류 ID
     */
    private void updateScore(long cateSmallId) {
        LogUtil.logToken("점수업데이트");

        LearningApi api = RetrofitClient.createService(LearningApi.class, getApplicationContext());

        // Fetches a single small category by all three ids instead of reloading the whole list, so
        // the expanded row and the other rows keep their state.
        Call<BaseResponse> call = api.getSmallCategory(cateLargeId, cateMediumId, cateSmallId);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();
                    if (baseResponse.isResult()) {
                        CategoryInfo categoryInfo = baseResponse.getValue(CategoryInfo.class);

                        if (categoryInfo != null) {
                            // Matched by cateSmallId; if no row has that id, nothing on screen
                            // changes.
                            smallAdapter.replaceCategory(categoryInfo);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), baseResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ErrorHandler.showHttpError(getApplicationContext(), response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(getApplicationContext(),t);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result triggers a refresh; a missing cateSmallId extra falls back to
        // 0, which changes nothing unless some category has id 0.
        if(resultCode == RESULT_OK) {
            updateScore(data.getLongExtra("cateSmallId", 0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pron_medium);

        // Missing extras give 0 for the ids and null for the strings, and these defaults then flow
        // into the API calls and the title.
        cateLargeId = getIntent().getIntExtra("cateLargeId", 0);
        cateMediumId = getIntent().getIntExtra("cateMediumId", 0);
        scoreTypeCode = getIntent().getStringExtra("scoreTypeCode");

        String cateName = getIntent().getStringExtra("cateName");
        String cateImgUrl = getIntent().getStringExtra("cateImgUrl");
        String procStatus = getIntent().getStringExtra("procStatus");

        CustomTextView titleText = findViewById(R.id.tv_title);
        titleText.setText(cateName);

        ImageView categoryImage = findViewById(R.id.iv_medium);
        GlideHelper.getRequestManager(this)
                .load(cateImgUrl)
                .into(categoryImage);

        RecyclerView smallList = findViewById(R.id.rv_small);
        smallList.setLayoutManager(new LinearLayoutManager(this));

        smallAdapter = new SmallCategoryAdapter();
        smallList.setAdapter(smallAdapter);
        smallList.setFocusable(false);

        // Requested before the optional medium call below; both calls run asynchronously, so their
        // replies may arrive in either order.
        loadSmallCategories();

        // 중분류 완료 처리 API
        if("F".equals(procStatus)) {
            completeMediumCategory();
        }

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needRefresh and cateSmallId are static fields on CorrectionActivity. The flag is cleared
        // before the request so that a later resume does not fetch again.
        if(CorrectionActivity.needRefresh) {
            CorrectionActivity.needRefresh = false;
            updateScore(CorrectionActivity.cateSmallId);
        }
    }

    /**
     * 소분류 아이템 어댑터 클래스
     */
    private class SmallCategoryAdapter extends RecyclerView.Adapter<SmallCategoryAdapter.CategoryHolder> {
        /**
         * Replaced as a whole by setCategories and stays null until the first non-empty load,
         * which getItemCount reports as zero rows.
         */
        private List<CategoryInfo> categories;
        /**
         * One nested adapter slot per category position, the same length as categories. Slots are
         * filled lazily in onBindViewHolder, so a row's sentence adapter survives rebinding.
         */
        private SentenceAdapter[] sentenceAdapters;

        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
            CategoryInfo category = categories.get(position);

            holder.nameText.setText(category.getCateName());
            holder.ratingBar.setRating(category.getAvgScore());

            // Example: with selectedIndex 2, row 2 shows its sentences and is drawn activated,
            // while every other row hides its sentence list.
            boolean isSelected = position == selectedIndex;
            holder.sentenceList.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            holder.itemView.setActivated(isSelected);

            // 하위 문장 어댑터 설정
            if (sentenceAdapters[position] == null) {
                // Created once per position; the category name is kept so it can be passed on to
                // CorrectionActivity.
                sentenceAdapters[position] = new SentenceAdapter(category.getCateName());
            }

            // The layout manager and adapter are attached again on every bind, since a recycled
            // holder may last have shown a different position's nested list.
            holder.sentenceList.setLayoutManager(new LinearLayoutManager(PronMediumActivity.this));
            holder.sentenceList.setAdapter(sentenceAdapters[position]);

            // 하위 문장 목록 설정
            sentenceAdapters[position].setSentences(category.getListSent());
            // setSentences swaps in this category's list on each bind, so a category replaced by
            // replaceCategory shows its new scores here.
            sentenceAdapters[position].notifyDataSetChanged();

            // 항목 클릭 시 펼치기/접기
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isSelected is captured at bind time. Tapping the expanded row sets -1 and
                    // collapses it, and tapping another row moves the expansion there; for
                    // example, selectedIndex 0 followed by a tap on row 3 gives 3. The full rebind
                    // then collapses the old row.
                    selectedIndex = isSelected ? -1 : position;
                    notifyDataSetChanged();
                }
            });
        }

        @NonNull
        @Override
        public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_small, parent, false);
            return new CategoryHolder(rootView);
        }

        /**
         * 같은 ID의 소분류 카테고리가 있으면 교체
         * @param category 교체할 카테고리
         */
        public void replaceCategory(CategoryInfo category) {
            // The null check in the loop condition makes this a no-op before the first load has
            // set categories.
            for(int i = 0; categories != null && i < categories.size(); i++) {
                if(categories.get(i).getCateSmallId() == category.getCateSmallId()) {
                    categories.set(i, category);

                    // The outer rebind calls setSentences with the new category's list, and the
                    // nested adapter is then told to redraw as well.
                    notifyDataSetChanged();
                    if (sentenceAdapters[i] != null) {
                        sentenceAdapters[i].notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * 소분류 목록 갱신
         * @param categories 소분류 목록
         */
        public void setCategories(List<CategoryInfo> categories) {
            this.categories = categories;
            // A new, empty array sized to the list discards earlier nested adapters.
            // onBindViewHolder indexes it by position, so it must always match the list length.
            this.sentenceAdapters = new SentenceAdapter[categories.size()];
        }

        /**
         * 소분류 아이템 뷰 클래스
         */
        private class CategoryHolder extends RecyclerView.ViewHolder {
            private ConstraintLayout container;
            private CustomTextView nameText;
            private RatingBar ratingBar;
            private ImageView listButton;
            private RecyclerView sentenceList;

            public CategoryHolder(@NonNull View itemView) {
                super(itemView);

                this.container = itemView.findViewById(R.id.cl_small);
                this.nameText = itemView.findViewById(R.id.tv_cate_name);
                this.ratingBar = itemView.findViewById(R.id.rb_star);
                this.listButton = itemView.findViewById(R.id.btn_list);
                this.sentenceList = itemView.findViewById(R.id.rv_sent);
            }
        }
    }

    /**
     * 문장 아이템 어댑터 클래스;
     */
    private class SentenceAdapter extends RecyclerView.Adapter<SentenceAdapter.SentenceHolder> {
        private List<SentenceScore> sentences;
        private String cateName;

        /**
         * @param cateName CorrectionActivity 로 넘길 카테고리 이름
         */
        public SentenceAdapter(String cateName) {
            this.cateName = cateName;
        }

        /**
         * Ids follow list order, so CorrectionActivity receives them in the order shown here,
         * alongside the tapped sentId.
         */
        private String[] getSentIds() {
            String[] ids = new String[sentences.size()];

            for (int i = 0; i < sentences.size(); i++) {
                ids[i] = sentences.get(i).getSentId();
            }

            return ids;
        }

        @Override
        public int getItemCount() {
            return sentences == null ? 0 : sentences.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SentenceHolder holder, int position) {
            SentenceScore sentence = sentences.get(position);
            // One-based number shown before the sentence text, also used to detect the last row.
            int index = position + 1;

            holder.sentenceText.setText(String.format("%d. %s", index, sentence.getSent()));
            holder.ratingBar.setRating(sentence.getScore());

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**
                     * SentenceScore 의 SentId 를 함께 전달한다.
                     */
                    Intent intent = new Intent(PronMediumActivity.this, CorrectionActivity.class);
                    intent.putExtra("sentId", sentence.getSentId());
                    intent.putExtra("cateName", cateName);
                    // Built at tap time from the sentences list currently held by this adapter.
                    intent.putExtra("sentIds", getSentIds());
                    intent.putExtra("scoreTypeCode", scoreTypeCode);

                    // Started without a request code, so returning from this launch is handled in
                    // onResume through CorrectionActivity's static flag rather than in
                    // onActivityResult.
                    startActivity(intent);
                }
            });

            // 마지막 요소라면
            if (index == sentences.size()) {
                // Example: with three sentences, positions 0 and 1 show the margin divider, while
                // position 2 shows the top divider instead.
                holder.dividerTop.setVisibility(View.VISIBLE);
                holder.dividerMargin.setVisibility(View.GONE);
            } else {
                holder.dividerTop.setVisibility(View.GONE);
                holder.dividerMargin.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        @Override
        public SentenceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sent, parent, false);
            return new SentenceHolder(rootView);
        }

        /**
         * 문장 목록 설정
         * @param sentences 문장 목록
         */
        public void setSentences(List<SentenceScore> sentences) {
            this.sentences = sentences;
        }

        /**
         * 문장 아이템 뷰 클래스
         */
        private class SentenceHolder extends RecyclerView.ViewHolder {
            private View rootView;
            private CustomTextView sentenceText;
            private RatingBar ratingBar;
            private View dividerTop;
            private View dividerMargin;

            public SentenceHolder(@NonNull View itemView) {
                super(itemView);

                this.rootView = itemView;
                this.sentenceText = itemView.findViewById(R.id.tv_sent);
                this.ratingBar = itemView.findViewById(R.id.rb_star);
                this.dividerTop = itemView.findViewById(R.id.divider);
                dividerMargin = itemView.findViewById(R.id.divider_margin);
            }
        }
    }
}
