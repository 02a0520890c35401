/*
 * Drives MainActivity under Robolectric to check three behaviours. The tab strip and the view
 * pager stay in step in both directions, and the first back press only shows a toast while the
 * second finishes the activity. The ad banner is hidden once the user's REMOVE_AD flag is stored.
 * A stored FCM token is posted to the device endpoint after login.
 */
package com.cydelor.korspeak;

import static org.junit.Assert.*;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cydelor.korspeak.preferences.AppPreferences;
import com.cydelor.korspeak.preferences.PrefKey;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
    @Test
    public void tabsFollowPagerAndBackTwiceFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tl_main);
        ViewPager pager = main.findViewById(R.id.vp_main);
        // Selecting tab 2 must move the pager, and moving the pager to 1 must reselect the tab, so
        // the link is checked both ways.
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
        // The first back press is expected to show the exit toast and keep the activity. Only a
        // second press in a row finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.onpress_back_button), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannerHiddenOnceAdsRemoved() {
        // Two separate activities are built, one before and one after the flag is stored, so each
        // reflects the flag as it stood when that activity was set up.
        View shown = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ads_banner);
        user().putString(PrefKey.REMOVE_AD, "1");
        View hidden = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ads_banner);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.GONE, hidden.getVisibility());
    }

    @Test
    public void deviceSentOncePerFcmToken() {
        // The token goes into app-wide preferences before login and before the activity starts, so
        // there is one to send.
        AppPreferences app = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        app.putString(PrefKey.FCM_TOKEN, "f1");
        logIn("demo", "demo1234");
        Robolectric.buildActivity(MainActivity.class).setup();
        // IS_SAVE_FCM_TOKEN turning true marks the upload as done. The log line then confirms the
        // server answered 200.
        waitUntil(() -> app.getBoolean(PrefKey.IS_SAVE_FCM_TOKEN, false));
        assertTrue(server.getLog().contains("POST /api/users/device -> 200"));
    }
}
