/*
 * Runs IntroActivity through its startup notice and checks both branches. On first run it stores
 * upload settings, shows the intro pages, and leads to IntroSelectActivity. On a later run it goes
 * straight to MainActivity.
 */
package com.cydelor.korspeak.intro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cydelor.korspeak.AppTestBase;
import com.cydelor.korspeak.MainActivity;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.preferences.AppPreferences;
import com.cydelor.korspeak.preferences.PrefKey;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class IntroActivityTest extends AppTestBase {
    /**
     * Starts the intro, waits for the notice dialog to appear, checks that its message starts with
     * the development text, and presses yes. Both tests need this before the intro goes on.
     */
    private static IntroActivity startAndConfirmNotice() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notice.findViewById(R.id.tv_message)).getText().toString().startsWith("개발용"));
        notice.findViewById(R.id.btn_yes).performClick();
        return intro;
    }

    @Test
    public void firstRunStoresUploadFlagAndShowsIntroPages() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        IntroActivity intro = startAndConfirmNotice();
        // Confirming the notice on first run stores the upload flag N and score 80.
        assertEquals("N", prefs.getString2(PrefKey.S3_UPLOAD_YN));
        assertEquals(80, prefs.getInt(PrefKey.S3_UPLOAD_SCORE));
        ViewPager pager = intro.findViewById(R.id.vp_intro);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Jumps to the last page and idles the main looper, so queued page-change work runs before
        // the start button is clicked.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(intro.getMainLooper()).idle();
        intro.findViewById(R.id.btn_start).performClick();
        assertEquals(IntroSelectActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // IS_FIRST is read with default true, so it must have been written as false for this check
        // to pass.
        assertFalse(prefs.getBoolean(PrefKey.IS_FIRST, true));
    }

    @Test
    public void laterRunOpensMain() {
        // Storing IS_FIRST as false before start takes the later-run path, which opens
        // MainActivity and finishes the intro.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean(PrefKey.IS_FIRST, false);
        IntroActivity intro = startAndConfirmNotice();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
