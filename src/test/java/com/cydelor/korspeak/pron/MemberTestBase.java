/*
 * Helpers shared by the pron screen tests: one reads a view's text inside a row, the other takes
 * the next activity a screen started.
 */
package com.cydelor.korspeak.pron;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cydelor.korspeak.AppTestBase;
import org.robolectric.Shadows;

public abstract class MemberTestBase extends AppTestBase {
    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started intent and returns its short class name, such as
     * ".user.LoginActivity". It fails with a NullPointerException if nothing was started.
     */
    protected static String started(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }
}
