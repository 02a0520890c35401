/*
 * Tests the pronunciation home screen and the unit screen it opens, using the shared test server.
 * list scrolls an outer RecyclerView to a row so its holder is bound, then waits for the nested
 * list to reach a given size. practise posts learning records straight through the API to set up
 * scores before a screen loads. One test removes the fragment before its requests return. Another
 * drives CorrectionActivity's static refresh flags by hand to check that the unit screen reloads
 * on resume.
 */
package com.cydelor.korspeak.pron;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.*;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.korspeak.MainActivity;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.api.LearningApi;
import com.cydelor.korspeak.network.RetrofitClient;

import java.util.Map;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PronHomeFragmentTest extends MemberTestBase {
    private static RecyclerView list(RecyclerView parent, int row, int id, int count) {
        // Holders exist only for laid-out rows, so scrolling first lets
        // findViewHolderForAdapterPosition find the row.
        parent.scrollToPosition(row);
        waitUntil(() -> parent.findViewHolderForAdapterPosition(row) != null && ((RecyclerView) parent
                .findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getChildCount() == count);
        return parent.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    /**
     * Records a practice score for a sentence and pronunciation as the logged-in user, using a
     * synchronous Retrofit call.
     */
    private static void practise(String sentId, int sentPronId, int score) throws Exception {
        RetrofitClient.createService(LearningApi.class, RuntimeEnvironment.getApplication())
                .postLearning(Map.of("sentId", sentId, "sentPronId", sentPronId, "score", score)).execute();
    }

    @Test
    public void guestSeesBannerAndUnitsAndIsSentToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView banner = main.findViewById(R.id.iv_main_banner);
        RecyclerView medium = list(main.findViewById(R.id.rv_large), 0, R.id.rv_medium, 2);
        // Waits until the banner image has loaded and been scaled to the view's width.
        waitUntil(() -> banner.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == banner.getWidth());
        banner.performClick();
        // Clicking the banner opens its link.
        assertEquals("https://www.example.com/", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("무료 체험", text(medium.getChildAt(0), R.id.btn_start));
        // A guest sees a free trial on the first unit and a membership prompt on the second, which
        // sends them to login.
        assertEquals("멤버십 가입", text(medium.getChildAt(1), R.id.btn_start));
        medium.getChildAt(1).findViewById(R.id.btn_start).performClick();
        assertEquals(".user.LoginActivity", started(main));
    }

    @Test
    public void leavingBeforeTheRepliesArriveKeepsTheAppRunning() {
        // The server log is shared, so earlier banner requests are counted and the wait below
        // looks for a new one.
        long banners = server.getLog().stream().filter(l -> l.startsWith("GET /api/banner/main")).count();
        FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        PronHomeFragment home = new PronHomeFragment();
        fragments.beginTransaction().add(home, null).commitNow();
        // The fragment is added and removed at once, so its replies come back after it has been
        // detached.
        fragments.beginTransaction().remove(home).commitNow();
        waitUntil(() -> server.getLog().stream().filter(l -> l.startsWith("GET /api/banner/main")).count() > banners);
        long end = System.nanoTime() + 1_000_000_000L;
        // Gives late replies a second to arrive. The test passes if handling them does not crash.
        waitUntil(() -> System.nanoTime() > end);
    }

    @Test
    public void memberCompletesFinishedUnitOpensSentenceAndSeesScoreRefresh() throws Exception {
        logIn("demo", "demo1234");
        practise("2001", 17, 95);
        // Both sentences are scored 95 first, so the first unit of the second row shows as
        // completed.
        practise("2002", 19, 95);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView medium = list(main.findViewById(R.id.rv_large), 1, R.id.rv_medium, 2);
        assertEquals("다시 학습", text(medium.getChildAt(0), R.id.btn_start));
        medium.getChildAt(0).findViewById(R.id.btn_start).performClick();
        ActivityController<PronMediumActivity> unit =
                Robolectric.buildActivity(PronMediumActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Opening a finished unit shows a completion toast.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("단원 학습을 마쳤습니다."));

        RecyclerView small = unit.get().findViewById(R.id.rv_small);
        // The small unit's sentence list starts collapsed. Clicking cl_small expands it to two
        // sentences.
        list(small, 0, R.id.rv_sent, 0);
        small.getChildAt(0).findViewById(R.id.cl_small).performClick();
        RecyclerView sentences = list(small, 0, R.id.rv_sent, 2);
        sentences.getChildAt(1).performClick();
        // The second sentence opens CorrectionActivity with its id.
        assertEquals("2002", shadowOf(unit.get()).getNextStartedActivity().getStringExtra("sentId"));

        practise("2001", 17, 70);
        CorrectionActivity.cateSmallId = 211;
        // Sets the fields CorrectionActivity would set after a recording in unit 211, after a
        // lower score of 70 for sentence 2001.
        CorrectionActivity.needRefresh = true;
        // Resuming the unit screen is what picks up needRefresh and reloads its scores.
        unit.pause().resume();
        // Waits for the unit's stars to drop to 2 with the new score. The flag is expected to be
        // cleared afterwards.
        waitUntil(() -> ((RatingBar) small.getChildAt(0).findViewById(R.id.rb_star)).getRating() == 2f);
        assertFalse(CorrectionActivity.needRefresh);
    }
}
