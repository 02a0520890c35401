/*
 * Shows the top level of the pronunciation course: a banner above a vertical list of large
 * categories, with each row holding a horizontal list of its medium categories. onCreateView loads
 * the banner, and loads the large list only while the large adapter is empty.
 * LargeAdapter.setItems replaces the mediumAdapters array with one sized to the new list, and each
 * bound large row fetches its own medium list through loadMediumList into the slot at its
 * position. Members see start, continue or retry on the cards and open PronMediumActivity;
 * non-members see a free-trial or membership label and are sent to LoginActivity. onResume reloads
 * the large list once whenever the IS_REFRESH_MAIN preference is set.
 */
package com.cydelor.korspeak.pron;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.common.util.CodeType;
import com.cydelor.korspeak.common.util.GlideHelper;
import com.cydelor.korspeak.common.util.LogUtil;
import com.cydelor.korspeak.common.view.CustomButton;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.phoneme.PhonemeTypeCodes;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.api.LearningApi;
import com.cydelor.korspeak.api.SettingApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.CategoryInfo;
import com.cydelor.korspeak.api.model.MemberStatus;
import com.cydelor.korspeak.preferences.PrefKey;
import com.cydelor.korspeak.preferences.UserPreferences;
import com.cydelor.korspeak.user.LoginActivity;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 교육 과정 - 대단원 화면
 */
public class PronHomeFragment extends Fragment {
    /**
     * Set in onAttach when the context is an Activity, and used for every UserPreferences lookup.
     */
    private Activity activity;

    private ImageView bannerView;
    /**
     * Taken from the banner reply; the banner click opens it only when it is non-empty.
     */
    private String bannerLink;

    private LargeAdapter largeAdapter;
    /**
     * One adapter per large row, indexed by that row's position. It is replaced by a fresh,
     * all-null array each time LargeAdapter.setItems runs, and its slots are filled lazily by
     * onBindViewHolder or loadMediumList.
     */
    private MediumAdapter[] mediumAdapters;

    public PronHomeFragment() {
        // Required empty public constructor
    }

    /**
     * 현재 대단원에 속하는 중단원 리스트 조회
     */
    private void loadMediumList(final int position, int cateLargeId) {
        // A reply for a list that has since been replaced fills the old array, not the new one.
        final MediumAdapter[] mediumAdapters = this.mediumAdapters;
        RetrofitClient.createService(LearningApi.class, getContext()).getMediumCategories(cateLargeId)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable e) {
                        ErrorHandler.showNetworkError(getActivity(), e);
                    }

                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response.isSuccessful()) {
                            BaseResponse responseBody = response.body();
                            LogUtil.debug("get medium list : " + response.body());
                            if (responseBody.isResult()) {
                                  // A null or empty list leaves the row's previous items as they
                                  // were.
                                  List<CategoryInfo> list = responseBody.getList(CategoryInfo.class);
                                if (list != null && list.size() > 0) {
                                    if (mediumAdapters[position] == null) {
                                        mediumAdapters[position] = new MediumAdapter();
                                    }
                                    mediumAdapters[position].setItems(list);
                                    mediumAdapters[position].notifyDataSetChanged();
                                }
                            } else {
                                // The server answered but reported failure; its message is shown
                                // as a toast.
                                Toast.makeText(getContext(), responseBody.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            ErrorHandler.showHttpError(getActivity(), response);
                        }
                    }
                });
    }

    /**
     * 대단원 리스트 조회
     */
    private void loadLargeList() {
        RetrofitClient.createService(LearningApi.class, getContext()).getLargeCategories()
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable e) {
                        ErrorHandler.showNetworkError(getActivity(), e);
                    }

                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response.isSuccessful()) {
                            BaseResponse responseBody = response.body();
                            if (responseBody.isResult()) {
                                List<CategoryInfo> list = responseBody.getList(CategoryInfo.class);
                                if (list != null && list.size() > 0) {
                                    largeAdapter.setItems(list);
                                    largeAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(getContext(), responseBody.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            ErrorHandler.showHttpError(getActivity(), response);
                        }
                    }
                });
    }

    /**
     * Fetches the main banner. The image and the link are each applied only when their key is
     * present with a non-null value, so a reply without a link keeps any earlier link.
     */
    private void loadBanner() {
        RetrofitClient.createService(SettingApi.class, getContext()).getMainBanners()
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable e) {
                        ErrorHandler.showNetworkError(getActivity(), e);
                    }

                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        // The fragment has left its screen: there is nothing to show the banner in.
                        if (getContext() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            BaseResponse responseBody = response.body();
                            if (responseBody.isResult()) {
                                // The reply value is read as a loose map, so imageUrl and link are
                                // taken with toString rather than typed getters.
                                Map<String, Object> data = responseBody.getValue(Map.class);
                                if (data.containsKey("imageUrl") && data.get("imageUrl") != null ) {
                                    String imageUrl = data.get("imageUrl").toString();
                                    GlideHelper.getRequestManager(getContext()).load(imageUrl).into(bannerView);
                                }
                                if (data.containsKey("link") && data.get("link") != null ) {
                                    bannerLink = data.get("link").toString();
                                }
                            } else {
                                Toast.makeText(getContext(), responseBody.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            ErrorHandler.showHttpError(getActivity(), response);
                        }
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The banner is requested on every view creation. The large list is requested only while the
     * adapter is empty, because the adapter lives on the fragment and keeps its rows when the view
     * is rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_large, container, false);

        bannerView = view.findViewById(R.id.iv_main_banner);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(bannerLink)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerLink));
                    startActivity(intent);
                }
            }
        });
        loadBanner();

        RecyclerView recyclerView = view.findViewById(R.id.rv_large);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Created once per fragment instance and attached to each new RecyclerView.
        if (largeAdapter == null) {
            largeAdapter = new LargeAdapter();
        }
        recyclerView.setAdapter(largeAdapter);
        recyclerView.setFocusable(false);

        //adapter 에 데이터가 없는 경우.. 즉 데이터를 처음 로딩하는 경우 api 를 호출
        if (largeAdapter.getItemCount() == 0) {
            loadLargeList();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so one request to refresh causes one reload.
        if (UserPreferences.getInstance(activity).getBoolean(PrefKey.IS_REFRESH_MAIN, false)) {
            LogUtil.info("reload loadLargeList");
            UserPreferences.getInstance(activity).putBoolean(PrefKey.IS_REFRESH_MAIN, false);
            loadLargeList();
        }
    }

    /**
     * Binds one row per large category. Each row's nested list uses the medium adapter at the same
     * position.
     */
    private class LargeAdapter extends RecyclerView.Adapter {

        private List<CategoryInfo> items;

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            LargeViewHolder holder = (LargeViewHolder) viewHolder;
            CategoryInfo item = items.get(position);

            holder.titleView.setText(item.getCateName());

            // A slot can still be empty here after setItems reset the array; the row gets an empty
            // adapter until its reply fills it.
            if (mediumAdapters[position] == null) {
                mediumAdapters[position] = new MediumAdapter();
            }
            holder.mediumList.setAdapter(mediumAdapters[position]);
            holder.mediumList.setFocusable(false);
            // Every bind, including a rebind after scrolling, sends a new medium-list request for
            // that row.
            loadMediumList(position, item.getCateLargeId());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_item_large, parent, false);
            return new LargeViewHolder(view);
        }

        /**
         * Needs a non-null list, since the medium adapter array is sized from it; every existing
         * medium adapter is dropped.
         */
        public void setItems(List<CategoryInfo> list) {
            this.items = list;
            mediumAdapters = new MediumAdapter[list.size()];
        }

        private class LargeViewHolder extends RecyclerView.ViewHolder {

            private CustomTextView titleView;
            private RecyclerView mediumList;

            public LargeViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.tv_cate_name);
                mediumList = view.findViewById(R.id.rv_medium);

                // Medium cards in each row scroll horizontally.
                mediumList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            }
        }
    }

    /**
     * Binds medium category cards. The button label, colour and click action depend on whether
     * user info is stored in preferences.
     */
    private class MediumAdapter extends RecyclerView.Adapter {
        private List<CategoryInfo> items;

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final CategoryInfo item = items.get(position);
            final MediumViewHolder holder = (MediumViewHolder) viewHolder;

            GlideHelper.getRequestManager(getContext()).load(item.getCateImgUrl()).into(holder.thumbView);
            holder.titleView.setText(item.getCateName());
            holder.descView.setText(item.getCateDesc());
            holder.ratingBar.setRating(item.getAvgScore());
            // Member branch: the lock overlay is hidden and the button opens the medium screen.
            if (UserPreferences.getInstance(activity).hasUserInfo()) {//회원
                MemberStatus memberStatus = UserPreferences.getInstance(activity).getObject(PrefKey.USER_STATUS, MemberStatus.class);
                CodeType.convert(memberStatus.getMemberStatusCode());
                holder.lockLayout.setVisibility(View.GONE);
                // procStatus S, P or F picks start, continue or retry. Any other value leaves
                // whatever text the recycled view already had.
                if ("S".equals(item.getProcStatus())) {
                    holder.actionButton.setText(getString(R.string.pron_btn_start));
                } else if ("P".equals(item.getProcStatus())) {
                    holder.actionButton.setText(getString(R.string.pron_btn_continue));
                } else if ("F".equals(item.getProcStatus())) {
                    holder.actionButton.setText(getString(R.string.pron_btn_again));
                }
                holder.actionButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_yellow));
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMedium(item, holder);
                    }
                });
            } else {//비회원
                // Non-member branch: free-trial categories get a yellow free label, others an
                // orange membership label. Both open LoginActivity for a result, using
                // PhonemeTypeCodes.consCode as the request code; lockLayout visibility is not
                // changed here.
                if ("Y".equals(item.getFreeTrialYn())) {
                    holder.actionButton.setText(getString(R.string.pron_btn_free));
                    holder.actionButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_yellow));

                } else {
                    holder.actionButton.setText(getString(R.string.pron_btn_membership));
                    holder.actionButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_orange));
                }
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, PhonemeTypeCodes.consCode);
                    }
                });//로그인 화면으로..
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_item_medium, parent, false);
            return new MediumViewHolder(view);
        }

        /**
         * 선택된 중단원 상세 화면으로 이동
         */
        private void openMedium(CategoryInfo item, MediumViewHolder holder) {
            Intent intent = new Intent(getActivity(), PronMediumActivity.class);
            intent.putExtra("cateLargeId", item.getCateLargeId());
            intent.putExtra("cateMediumId", item.getCateMediumId());
            intent.putExtra("cateName", item.getCateName());
            intent.putExtra("procStatus", item.getProcStatus());
            intent.putExtra("cateImgUrl", item.getCateImgUrl());
            intent.putExtra("scoreTypeCode", item.getScoreTypeCode());
            startActivity(intent);
        }

        /**
         * Replaces the list without notifying; loadMediumList calls notifyDataSetChanged right
         * after.
         */
        public void setItems(List<CategoryInfo> list) {
            this.items = list;
        }


        /**
         * Holds the card's thumbnail, title, description, rating, action button and lock overlay,
         * looked up once per inflated view.
         */
        private class MediumViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbView;
            private CustomTextView titleView;
            private CustomTextView descView;
            private RatingBar ratingBar;
            private CustomButton actionButton;
            private LinearLayout lockLayout;

            public MediumViewHolder(View view) {
                super(view);
                thumbView = view.findViewById(R.id.iv_lecture);
                titleView = view.findViewById(R.id.tv_cate_name);
                descView = view.findViewById(R.id.tv_cate_desc);
                ratingBar = view.findViewById(R.id.rb_star);
                actionButton = view.findViewById(R.id.btn_start);
                lockLayout = view.findViewById(R.id.ll_lock);
            }
        }
    }
}
