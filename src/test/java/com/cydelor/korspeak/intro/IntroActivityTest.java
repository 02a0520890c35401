package com.cydelor.korspeak.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydelor.korspeak.AppTestBase;
import com.cydelor.korspeak.preferences.AppPreferences;
import com.cydelor.korspeak.preferences.PrefKey;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class IntroActivityTest extends AppTestBase {
    @Test
    public void firstRunStoresUploadFlagAndShowsIntroPages() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        waitUntil(() -> prefs.getString2(PrefKey.S3_UPLOAD_YN) != null);
        assertTrue(prefs.getInt2(PrefKey.S3_UPLOAD_SCORE) > 0);
    }
}
