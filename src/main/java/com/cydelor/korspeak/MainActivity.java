/*
 * Hosts the main screen: a three-page pager kept in step with a three-tab bar, a banner ad, and a
 * press-twice-to-exit back handler. onCreate starts the ads SDK, asks the application to finish
 * every activity registered with it, then builds the pager and tabs. It reports the device and
 * push token to the server when a token and user info are stored and the saved flag is unset.
 * sendDeviceInfo sets that flag only after a successful reply, so a failed send is tried again on
 * the next onCreate.
 */
package com.cydelor.korspeak;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;
import com.cydelor.korspeak.common.util.CodeType;
import com.cydelor.korspeak.common.util.DeviceIdProvider;
import com.cydelor.korspeak.common.util.LogUtil;
import com.cydelor.korspeak.common.view.CustomTextView;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.api.UserApi;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.preferences.AppPreferences;
import com.cydelor.korspeak.preferences.PrefKey;
import com.cydelor.korspeak.preferences.UserPreferences;
import com.cydelor.korspeak.pron.MistakeAnalysisFragment;
import com.cydelor.korspeak.pron.PronHomeFragment;
import com.cydelor.korspeak.user.MyInfoFragment;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private BackPressHandler backPressHandler;
    private AdView adView;

    /**
     * Inflates one custom tab view holding a label and an icon; the icon is set as the image
     * view's background, not its image source.
     */
    private ConstraintLayout createTabView(String tabLabel, int iconResId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        ConstraintLayout tabView = (ConstraintLayout) inflater.inflate(R.layout.tab_item_main, null);
        CustomTextView tvTab = tabView.findViewById(R.id.tv_tab);
        ImageView icnTab = tabView.findViewById(R.id.icn_tab);

        tvTab.setText(tabLabel);
        icnTab.setBackground(ContextCompat.getDrawable(getApplicationContext(), iconResId));

        return tabView;
    }

    /**
     * Back presses go through BackPressHandler, so the first press only shows a hint and a second
     * press within two seconds closes the activity.
     */
    @Override
    public void onBackPressed() {
        // 시스템 백버튼 이벤트
        backPressHandler.handleBackPress();
    }

    /**
     * Returns a new fragment for each position; positions 0 to 2 must stay in the same order as
     * the tabs added in onCreate, because tab and page positions are matched one to one.
     */
    private class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new PronHomeFragment();
                case 1:
                    return new MistakeAnalysisFragment();
                case 2:
                    return new MyInfoFragment();
                // Not reached while getCount returns 3; it falls back to the first page.
                default:
                    return new PronHomeFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        ((CydelorApplication) getApplication()).finishAllActivities();

        viewPager = findViewById(R.id.vp_main);
        PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        // With three pages, a limit of 3 keeps every page's fragment alive once created, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = findViewById(R.id.tl_main);
        // Tabs are added in adapter order: label1 for page 0, label2 for page 1, label3 for page
        // 2.
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(createTabView(getString(R.string.tab_label1), R.drawable.icn_tabbar1));
        tabLayout.addTab(tab);
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setCustomView(createTabView(getString(R.string.tab_label2), R.drawable.icn_tabbar2));
        tabLayout.addTab(tab2);
        TabLayout.Tab tab3 = tabLayout.newTab();
        tab3.setCustomView(createTabView(getString(R.string.tab_label3), R.drawable.icn_tabbar3));
        tabLayout.addTab(tab3);

        // Two listeners link the views both ways: swiping moves the tab indicator, and tapping a
        // tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Do nothing
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Do nothing
            }
        });

        backPressHandler = new BackPressHandler(this);

        // Sends device info only when an FCM token is stored, user info exists, and
        // IS_SAVE_FCM_TOKEN is not yet true; for example, a stored token with the flag still false
        // triggers one send.
        if(AppPreferences.getInstance(this).getString2(PrefKey.FCM_TOKEN) != null && UserPreferences.getInstance(this).hasUserInfo()
                && !AppPreferences.getInstance(this).getBoolean(PrefKey.IS_SAVE_FCM_TOKEN, false)) {
            sendDeviceInfo();
        }
        CustomTextView tvMode = findViewById(R.id.tv_mode);
        // Shows the mode label only while the application-wide transcription flag is set;
        // otherwise the view keeps its layout visibility.
        if(CydelorApplication.isTranscriptionMode){
            tvMode.setVisibility(View.VISIBLE);
            tvMode.setText("전사작업모드");
        }

        adView = findViewById(R.id.ads_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Any stored REMOVE_AD value other than "0" hides the banner without requesting an ad; a
        // null or "0" value loads one, so "1" hides it and "0" shows it.
        if(UserPreferences.getInstance(this).getString2(PrefKey.REMOVE_AD) != null
                && !UserPreferences.getInstance(this).getString2(PrefKey.REMOVE_AD).equals("0")) {
            adView.setVisibility(View.GONE);
        }
        else {
            adView.loadAd(adRequest);
        }
    }

    private void sendDeviceInfo() {
        Map<String, Object> param = new HashMap<>();

        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(this);
        String deviceId = deviceIdProvider.getDeviceId().toString();

        // Stays 1 when the package lookup throws, so the request still carries a version code.
        int appVerCode = 1;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            LogUtil.logToken("appVerCode=" + packageInfo.versionCode);
            appVerCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.logToken("deviceId=" + deviceId);
        LogUtil.logToken("deviceModel=" + Build.MODEL);
        LogUtil.logToken("mnft=" + Build.MANUFACTURER);
        LogUtil.logToken("osVer=" + Build.VERSION.SDK_INT);
        LogUtil.logToken("appVerCode=" + appVerCode);

        // The map becomes the postUserDevice body; osVer and appVerCode are put in as int values.
        param.put("userId", UserPreferences.getInstance(this).getString2(PrefKey.USER_ID));
        param.put("platformCode", CodeType.C1302.getCode());
        param.put("deviceId", deviceId);
        param.put("deviceModel", Build.MODEL);
        param.put("mnft", Build.MANUFACTURER);
        param.put("osVer", Build.VERSION.SDK_INT);
        param.put("appVerCode", appVerCode);
        param.put("fcmToken", AppPreferences.getInstance(getApplicationContext()).getString2(PrefKey.FCM_TOKEN));

        UserApi userApi = RetrofitClient.createService(UserApi.class, getApplicationContext());
        Call<BaseResponse> call = userApi.postUserDevice(param);
        // The request runs asynchronously, so its callbacks arrive after onCreate has returned.
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // A transport failure only shows an error; the saved flag stays false, so the next
                // onCreate sends again.
                ErrorHandler.showNetworkError(getApplicationContext(), t);
            }

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // The flag is set only for an HTTP success whose body reports a true result; any
                // other response leaves it false for a later retry.
                if(response.isSuccessful() && response.body().isResult()) {
                    AppPreferences.getInstance(getApplicationContext()).putBoolean(PrefKey.IS_SAVE_FCM_TOKEN, true);
                }
            }
        });
    }

    /**
     * Implements press-twice-to-exit with a 2000 ms window measured from the press that showed the
     * hint toast.
     */
    private class BackPressHandler {
        private long lastBackPressTime = 0;
        private Toast toast;

        private Activity activity;

        public BackPressHandler(Activity activity) {
            this.activity = activity;
        }

        public void handleBackPress() {
            // Example: a press at time t shows the toast, a press at t+1500 finishes the activity,
            // and a press at t+2500 restarts the window and shows the toast again. The starting
            // time of 0 sends the first press down this branch.
            if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                lastBackPressTime = System.currentTimeMillis();
                showToast();
                return;
            }
            if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
                // toast is set here, because reaching this branch needs an earlier press that ran
                // showToast; cancelling removes the hint as the activity closes.
                activity.finish();
                toast.cancel();
            }
        }

        public void showToast() {
            // Each call replaces the stored toast, so cancel always targets the most recent hint.
            toast = Toast.makeText(activity, getString(R.string.onpress_back_button), Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
