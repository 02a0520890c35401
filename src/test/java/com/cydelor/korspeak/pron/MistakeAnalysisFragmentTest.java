/*
 * Checks the mistake analysis fragment inside MainActivity for a guest and for a logged-in member.
 * The helpers find the fragment and count rows in its RecyclerViews. Each test waits for the
 * server's data to fill the lists before asserting. The member test then follows the accuracy
 * button into AccuracyActivity and switches its three tabs.
 */
package com.cydelor.korspeak.pron;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.korspeak.MainActivity;
import com.cydelor.korspeak.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

public class MistakeAnalysisFragmentTest extends MemberTestBase {
    /**
     * Picks the first MistakeAnalysisFragment among MainActivity's fragments. get() throws if
     * there is none.
     */
    private static Fragment fragment(FragmentActivity main) {
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MistakeAnalysisFragment).findFirst().get();
    }

    private static View analysis(FragmentActivity main) {
        return fragment(main).getView();
    }

    /**
     * Counts adapter items, not laid-out children, so rows off screen are included.
     */
    private static int count(View parent, int id) {
        return ((RecyclerView) parent.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void guestSeesLockedAnalysisAndIsSentToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = analysis(main);
        // A guest is expected to see three consonant rows.
        waitUntil(() -> count(view, R.id.rv_cons) == 3);
        // Opening the tab as a guest must not redirect by itself. Only the membership button below
        // does.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertTrue(view.findViewById(R.id.cv_membership).isShown());
        // The period spinner is disabled for guests.
        assertFalse(view.findViewById(R.id.sp_period).isEnabled());
        view.findViewById(R.id.btn_apply_member).performClick();
        assertEquals(".user.LoginActivity", started(main));
    }

    @Test
    public void memberSeesPeriodsChartMistakesAndAccuracyTabs() {
        logIn("demo", "demo1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = analysis(main);
        LineChart chart = view.findViewById(R.id.chart);
        // Waits for the chart and both lists together. Entry 3 of data set 1 reaching 92 shows the
        // member's data has been plotted, not just some data.
        waitUntil(() -> chart.getData() != null && chart.getData().getDataSets().get(1).getEntryForIndex(3).getY() == 92f
                && count(view, R.id.rv_cons) == 2 && count(view, R.id.rv_final_cons) == 2);
        assertEquals(6, ((Spinner) view.findViewById(R.id.sp_period)).getCount());
        // Reads the private axis formatter. A value with no label, such as 99, formats as an empty
        // string.
        IAxisValueFormatter axis = ReflectionHelpers.getField(fragment(main), "axisFormatter");
        assertEquals("", axis.getFormattedValue(99f, null));
        assertFalse(view.findViewById(R.id.cv_membership).isShown());
        // The second consonant row is expected to be ㅆ at 100%.
        View row = ((RecyclerView) view.findViewById(R.id.rv_cons)).getChildAt(1);
        assertEquals("ㅆ", text(row, R.id.tv_phoneme));
        assertEquals("(100%)", text(row, R.id.tv_percent));
        view.findViewById(R.id.btn_apply_member).performClick();
        assertEquals(".payment.RequestMembershipStep1Activity", started(main));

        view.findViewById(R.id.btn_accuracy).performClick();
        // Builds AccuracyActivity from the intent the accuracy button started.
        Activity accuracy = Robolectric.buildActivity(AccuracyActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        int[][] tabs = {{R.id.tv_cons, R.id.rv_cons}, {R.id.tv_vowels, R.id.rv_vowels}, {R.id.tv_finalcons, R.id.rv_final_cons}};
        String[] first = {"ㄱ", "ㅏ", "ㄴ"};
        // Each pass clicks a tab and expects the first row of its list to show the matching
        // phoneme: ㄱ, ㅏ and ㄴ.
        for (int i = 0; i < 3; i++) {
            accuracy.findViewById(tabs[i][0]).performClick();
            RecyclerView list = accuracy.findViewById(tabs[i][1]);
            waitUntil(() -> list.getChildCount() > 0);
            assertEquals(first[i], text(list.getChildAt(0), R.id.tv_phoneme_name));
        }
    }
}
