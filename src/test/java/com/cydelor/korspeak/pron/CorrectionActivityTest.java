/*
 * Drives CorrectionActivity under Robolectric against the test server. It stubs the recognition
 * engine with a shadow and the microphone with a timed ShadowAudioRecord source. Each test opens
 * the screen with sentence 1002 out of 1001 and 1002. When the licence check refuses, nothing
 * loads. Otherwise openBehindLicence grants permissions and runs checkPermissions itself, so
 * loading and recording go on. One test follows a recognition through colouring, scoring and the
 * two upload services. The other blanks the representative pronunciation on the server.
 */
package com.cydelor.korspeak.pron;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cydelor.korspeak.R;
import com.cydelor.korspeak.preferences.AppPreferences;
import com.cydelor.korspeak.preferences.PrefKey;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

public class CorrectionActivityTest extends MemberTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts and resumes the activity with sentence 1002 selected inside a two-sentence list.
     */
    private CorrectionActivity open() {
        return Robolectric.buildActivity(CorrectionActivity.class, new Intent(app, CorrectionActivity.class)
                .putExtra("sentId", "1002").putExtra("sentIds", new String[] {"1001", "1002"})).setup().get();
    }

    /** Opens the screen with its permissions granted and loads the sentence behind the licence check. */
    private CorrectionActivity openBehindLicence() {
        // TedPermission needs its provider registered before it can start its own activity.
        Robolectric.setupContentProvider(TedPermissionProvider.class);
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        CorrectionActivity activity = open();
        // The licence check still refuses: the test begins behind it, where onCreate goes on.
        assertNull(ShadowDialog.getLatestDialog());
        // Calls the private permission check directly, as the refused licence leaves it uncalled.
        ReflectionHelpers.callInstanceMethod(activity, "checkPermissions");
        // Runs the permission activity the check started. With both permissions granted it reports
        // back and loading continues.
        Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return activity;
    }

    /** A microphone as a device has one: a read waits for its samples' time at 16 kHz, 16 a millisecond. */
    private static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
        public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
            try {
                // For example, a read of 800 samples sleeps 50 ms. This gives the recorder
                // real-time pacing rather than a tight loop.
                Thread.sleep(size / 16);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the recording thread can still see that it was
                // asked to stop.
                Thread.currentThread().interrupt();
            }
            return size;
        }
    };

    @After
    public void clearMicrophone() {
        // The source is static in ShadowAudioRecord and would otherwise reach later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void refusedLicenceLeavesScreenBare() {
        // Without the engine shadow, the licence check refuses.
        CorrectionActivity activity = open();
        activity.findViewById(R.id.btn_rec_start).performClick();
        // Refused, the record button shows no dialog, and the sentence text stays empty.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.tv_sent));
    }

    @Test
    @Config(shadows = Engine.class)
    public void recognitionIsMarkedScoredPostedAndUploaded() {
        // The shadow reports this string as the recognised text for the next recording.
        Engine.heard = "만나서 반갑습니다";
        ShadowAudioRecord.setSource(MICROPHONE);
        logIn("demo", "demo1234");
        AppPreferences prefs = AppPreferences.getInstance(app);
        // Upload is switched on with a threshold of 80, so the recording below is expected to be
        // uploaded.
        prefs.putString(PrefKey.S3_UPLOAD_YN, "Y");
        prefs.putInt(PrefKey.S3_UPLOAD_SCORE, 80);
        CorrectionActivity activity = openBehindLicence();
        TextView sent = activity.findViewById(R.id.tv_sent);
        waitUntil(() -> sent.length() > 0);
        assertEquals("만나서 반갑습니다", sent.getText().toString());

        activity.findViewById(R.id.btn_rec_start).performClick();
        // The static needRefresh flag turns true once a result has been handled. It is the test's
        // signal that scoring finished.
        waitUntil(() -> CorrectionActivity.needRefresh);
        Spanned pron = (Spanned) ((TextView) activity.findViewById(R.id.tv_my_pron_result)).getText();
        // Checks the colour the screen gives to the character at index 5 of the marked
        // pronunciation.
        assertEquals(0xFFEF8E00, pron.getSpans(5, 6, ForegroundColorSpan.class)[0].getForegroundColor());
        // The engine's score of 90 is expected to show as four stars with this message.
        assertEquals("★4 이 정도면 훌륭해요!", text(activity.getWindow().getDecorView(), R.id.tv_my_score_result));
        String pcm = shadowOf(app).getNextStartedService().getStringExtra("key");
        // The first upload service gets the audio key: six digits, 111, the sentence id, then the
        // user id and a 32-character token.
        assertTrue(pcm, pcm.matches("\\d{6}/111/1002/demo_\\w{32}\\.pcm"));
        // The second upload service gets a text file under the same name, so the pcm upload must
        // be started first.
        assertEquals(pcm.replace(".pcm", ".txt"), shadowOf(app).getNextStartedService().getStringExtra("key"));

        // A hearing longer than the representative pronunciation marks its extra syllable wrong.
        Engine.heard = "만나서 반갑습니다요";
        // Re-recording runs the engine again. The shadow resets its frame count in Init, so the
        // second pass also ends at its first frame.
        activity.findViewById(R.id.btn_re_rec_start).performClick();
        TextView mine = activity.findViewById(R.id.tv_my_pron_result);
        waitUntil(() -> mine.getText().toString().endsWith("요"));
        Spanned longer = (Spanned) mine.getText();
        // Checks the colour of the span at indices 8 to 9 of the longer marked result.
        assertEquals(0xFFD32F2F, longer.getSpans(8, 9, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void sentenceWithoutRepresentativePronunciationEndsLoading() {
        logIn("demo", "demo1234");
        // Reaches into the shared test server's sentence table by reflection and marks its first
        // pronunciation as not representative.
        Map<String, Object> sentence = ((Map<String, Map<String, Object>>) ReflectionHelpers.getField(server, "sentences")).get("1002");
        List<Map<String, Object>> prons = (List<Map<String, Object>>) sentence.get("prons");
        prons.get(0).put("repYn", "N");
        try {
            CorrectionActivity activity = openBehindLicence();
            TextView sent = activity.findViewById(R.id.tv_sent);
            // Loading is done when the sentence text is set and the progress bar is gone. This
            // shows the missing representative pronunciation does not leave the spinner running.
            waitUntil(() -> sent.length() > 0 && activity.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
            assertEquals("만나서 반갑습니다", sent.getText().toString());
        } finally {
            // The server outlives this test, so the flag is put back even if an assert fails.
            prons.get(0).put("repYn", "Y");
        }
    }

    /** A recognition engine behind the licence check: it ends at the first frame, hearing what the test sets. */
    @Implements(CorrectionActivity.class)
    public static class Engine extends ShadowActivity {
        /**
         * Frames seen in the current recognition. Init resets it.
         */
        private static int frames;
        private static String heard;

        /**
         * Replaces the activity's static initializer, so it does not run under the test.
         */
        @Implementation protected static void __staticInitializer__() { }
        @Implementation protected int BarumKorRecognitionInit() { frames = 0; return 1; }
        /**
         * Returns 2 for the first frame and 0 for any after it.
         */
        @Implementation protected int BarumKorRecognitionFrame(short[] b, int n, boolean end) { return ++frames == 1 ? 2 : 0; }
        @Implementation protected int BarumKorRecognitionResult() { return 1; }
        @Implementation protected String BarumKorRecognitionGetResultGrapheme() { return heard; }
        @Implementation protected int BarumKorRecognitionGetResultScore() { return 90; }
    }
}
