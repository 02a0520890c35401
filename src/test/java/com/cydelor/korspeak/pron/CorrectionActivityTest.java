package com.cydelor.korspeak.pron;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.preferences.AppPreferences;
import com.cydelor.korspeak.preferences.PrefKey;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

public class CorrectionActivityTest extends MemberTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private CorrectionActivity open() {
        return Robolectric.buildActivity(CorrectionActivity.class, new Intent(app, CorrectionActivity.class)
                .putExtra("sentId", "1002").putExtra("sentIds", new String[] {"1001", "1002"})).setup().get();
    }

    @Test
    public void refusedLicenceLeavesScreenBare() {
        CorrectionActivity activity = open();
        activity.findViewById(R.id.btn_rec_start).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.tv_sent));
    }

    @Test
    @Config(shadows = Engine.class)
    public void recognitionIsMarkedScoredPostedAndUploaded() {
        logIn("demo", "demo1234");
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.putString(PrefKey.S3_UPLOAD_YN, "Y");
        prefs.putInt(PrefKey.S3_UPLOAD_SCORE, 80);
        Robolectric.setupContentProvider(TedPermissionProvider.class);
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        CorrectionActivity activity = open();
        // The licence check still refuses: the test begins behind it, where onCreate goes on.
        assertNull(ShadowDialog.getLatestDialog());
        ReflectionHelpers.callInstanceMethod(activity, "checkPermissions");
        Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TextView sent = activity.findViewById(R.id.tv_sent);
        waitUntil(() -> sent.length() > 0);
        assertEquals("만나서 반갑습니다", sent.getText().toString());

        activity.findViewById(R.id.btn_rec_start).performClick();
        waitUntil(() -> CorrectionActivity.needRefresh);
        Spanned pron = (Spanned) ((TextView) activity.findViewById(R.id.tv_my_pron_result)).getText();
        assertEquals(0xFFEF8E00, pron.getSpans(5, 6, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("★4 이 정도면 훌륭해요!", text(activity.getWindow().getDecorView(), R.id.tv_my_score_result));
        String pcm = shadowOf(app).getNextStartedService().getStringExtra("key");
        assertTrue(pcm, pcm.matches("\\d{6}/111/1002/demo_\\w{32}\\.pcm"));
        assertEquals(pcm.replace(".pcm", ".txt"), shadowOf(app).getNextStartedService().getStringExtra("key"));
    }

    /** A recognition engine behind the licence check: it ends at the first frame, hearing pronunciation 4. */
    @Implements(CorrectionActivity.class)
    public static class Engine extends ShadowActivity {
        private static int frames;

        @Implementation protected static void __staticInitializer__() { }
        @Implementation protected int BarumKorRecognitionInit() { frames = 0; return 1; }
        @Implementation protected int BarumKorRecognitionFrame(short[] b, int n, boolean end) { return ++frames == 1 ? 2 : 0; }
        @Implementation protected int BarumKorRecognitionResult() { return 1; }
        @Implementation protected String BarumKorRecognitionGetResultGrapheme() { return "만나서 반갑습니다"; }
        @Implementation protected int BarumKorRecognitionGetResultScore() { return 90; }
    }
}
