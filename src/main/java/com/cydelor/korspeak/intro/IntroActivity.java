/*
 * Drives the launch as one asynchronous chain: onCreate requests the business settings, a good
 * response stores the upload values and leads to the notice dialog, then the update dialog, then
 * start(). Each dialog waits for its yes tap before the next step runs. Any error response or
 * network failure shows an error and calls start() directly, so the app always gets past this
 * screen. start() either fills the ViewPager with the intro pages or hands over to MainActivity.
 */
package com.cydelor.korspeak.intro;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydelor.korspeak.CydelorApplication;
import com.cydelor.korspeak.MainActivity;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.api.SettingApi;
import com.cydelor.korspeak.api.model.AppNotice;
import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.common.view.DefaultDialog;
import com.cydelor.korspeak.network.ErrorHandler;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.preferences.AppPreferences;
import com.cydelor.korspeak.preferences.PrefKey;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher: loads the business settings (upload flag and score, notice, latest version), then shows
 * the intro pages on the first run or opens MainActivity.
 */
public class IntroActivity extends AppCompatActivity {

    /**
     * Each entry becomes one intro page, in this order; getCount returns this array's length, so
     * adding a layout adds a page.
     */
    private static final int[] PAGE_LAYOUTS = {R.layout.intro_page1, R.layout.intro_page2, R.layout.intro_page3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        ((CydelorApplication) getApplication()).registerActivity(this);

        // Until this request returns, only activity_intro is on screen; every outcome of the
        // request ends in start().
        loadBizSetting();
    }

    private void loadBizSetting() {
        SettingApi settingApi = RetrofitClient.createService(SettingApi.class, this);
        settingApi.getBizSetting().enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    BaseResponse body = response.body();

                    if (body.isResult()) {
                        AppNotice appNotice = body.getValue(AppNotice.class);

                        // S3 업로드 설정 저장
                        AppPreferences.getInstance(getApplicationContext()).putString(PrefKey.S3_UPLOAD_YN, appNotice.getUploadYn());
                        // Both values are saved before any dialog is shown, so they are stored
                        // even if the user never taps through the dialogs.
                        AppPreferences.getInstance(getApplicationContext()).putInt(PrefKey.S3_UPLOAD_SCORE, appNotice.getUploadScore());

                        showNotice(appNotice);
                        // The return skips the start() call below; on this path start() is reached
                        // at the end of the dialog chain instead.
                        return;
                    } else {
                        // A false result flag shows the server's message and then falls through to
                        // start().
                        Toast.makeText(IntroActivity.this, body.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ErrorHandler.showHttpError(IntroActivity.this, response);
                }
                start();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ErrorHandler.showNetworkError(IntroActivity.this, t);
                // A network failure still lets the app open, only without the notice, the update
                // check or new upload settings.
                start();
            }
        });
    }

    /**
     * 공지사항 표시 후 업데이트 안내로 이어짐
     */
    private void showNotice(final AppNotice appNotice) {
        // Only the exact string "Y" shows the notice; any other value, null included, goes
        // straight to the update check.
        if ("Y".equals(appNotice.getNoticeUseYn())) {
            DefaultDialog dialog = new DefaultDialog(IntroActivity.this, DefaultDialog.DialogType.SINGLE);
            dialog.setMessage(appNotice.getNoticeTitle() + "\n\n" + appNotice.getNoticeContent());
            dialog.setYesListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The update check runs only after this dialog is dismissed, so at most one of
                    // the two dialogs is on screen at a time.
                    showUpdateNotice(appNotice);
                }
            });
            dialog.show();
        } else {
            showUpdateNotice(appNotice);
        }
    }

    /**
     * 설치된 버전보다 최신 버전이 있으면 업데이트 안내
     */
    private void showUpdateNotice(AppNotice appNotice) {
        // If the package lookup fails, versionCode stays 0, so any server version code above 0
        // shows the update notice.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Example: installed 12 and server 13 shows the dialog; server 12 or lower goes straight
        // to start().
        if (appNotice.getAppVerCode() > versionCode) {
            DefaultDialog dialog = new DefaultDialog(IntroActivity.this, DefaultDialog.DialogType.SINGLE);
            dialog.setMessage(getString(R.string.intro_update_notice));
            dialog.setYesListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog only informs; tapping yes continues into the app just as when no
                    // update exists.
                    start();
                }
            });
            dialog.show();
        } else {
            start();
        }
    }

    /**
     * 최초 실행이면 인트로 화면, 아니면 메인 화면
     */
    private void start() {
        // A missing key counts as a first run, so a fresh install sees the intro pages.
        if (AppPreferences.getInstance(this).getBoolean(PrefKey.IS_FIRST, true)) {
            ViewPager viewPager = findViewById(R.id.vp_intro);
            viewPager.setAdapter(new IntroPageAdapter(getSupportFragmentManager()));
            viewPager.setVisibility(View.VISIBLE);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            // finish removes this launcher from the back stack, so Back from MainActivity does not
            // return here.
            finish();
        }
    }

    private class IntroPageAdapter extends FragmentPagerAdapter {
        public IntroPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position is always below getCount(), so the array index stays in range.
            return IntroFragment.newInstance(PAGE_LAYOUTS[position]);
        }

        @Override
        public int getCount() {
            return PAGE_LAYOUTS.length;
        }
    }
}
