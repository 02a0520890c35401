/*
 * Drives the app from its launcher screen through Robolectric, pumping the main looper with
 * waitUntil while watching the server's request log. Each reached screen is rendered to a PNG
 * under target and its visible texts are printed. Moving between screens goes through next, which
 * builds whatever activity the current one last started, with that intent.
 */
package com.cydelor.korspeak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cydelor.korspeak.intro.IntroActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (not part of the test run): the stub server on 127.0.0.1 and the launcher under
 * Robolectric against it, doing the device's part: the main looper, the screen drawn to
 * target/start.png, and its texts printed. With -Dstart.user and -Dstart.passwd it goes on as a
 * person would: the intro pages' start button, log in, and the main screen's courses.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Waits until a request containing "biz-setting" has reached the server; waitUntil idles
        // the looper once more after that.
        waitUntil(() -> server.getLog().stream().anyMatch(line -> line.contains("biz-setting")));
        // Each pass draws the showing dialog to dialogN.png, numbered from 1, presses its yes
        // button and idles the looper; two dialogs in turn give dialog1.png and dialog2.png.
        for (int i = 1; ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            show(dialog.getWindow().getDecorView(), "Dialog", "dialog" + i);
            dialog.findViewById(R.id.btn_yes).performClick();
            // A condition that already holds makes waitUntil just idle the main looper once.
            waitUntil(() -> true);
        }
        show(activity, "start");
        String user = System.getProperty("start.user");
        // Without start.user the run ends after the first screen.
        if (user == null) {
            return;
        }
        ViewPager pages = activity.findViewById(R.id.vp_intro);
        if (pages != null && pages.getAdapter() != null) {
            // Jumps to the last intro page without animation before the start button is looked up.
            pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
            waitUntil(() -> true);
        }
        View start = activity.getWindow().getDecorView().findViewById(R.id.btn_start);
        if (start != null) {
            start.performClick();
            activity = next(activity);
            show(activity, "select");
            activity.findViewById(R.id.btn_login).performClick();
            activity = next(activity);
        } else {
            // If no start button is found, LoginActivity is built directly, without an intent.
            activity = Robolectric.buildActivity(com.cydelor.korspeak.user.LoginActivity.class).setup().get();
        }
        ((EditText) activity.findViewById(R.id.et_user_id)).setText(user);
        ((EditText) activity.findViewById(R.id.et_passwd)).setText(System.getProperty("start.passwd", ""));
        activity.findViewById(R.id.btn_login).performClick();
        final Activity login = activity;
        // peekNextStartedActivity leaves the intent in place so next() can still take it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        activity = next(activity);
        // The main screen is drawn only after a request containing "/medium" has reached the
        // server.
        waitUntil(() -> server.getLog().stream().anyMatch(line -> line.contains("/medium")));
        show(activity, "main");
    }

    private static Activity next(Activity from) {
        // getNextStartedActivity consumes the intent; setup() takes the built activity through
        // create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<? extends Activity>) classOf(intent), intent).setup().get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        show(activity.getWindow().getDecorView(), activity.getClass().getSimpleName(), name);
    }

    private static void show(View root, String title, String name) throws Exception {
        // EXACTLY specs force the root to the bitmap's size, whatever the window would give it.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + title + " (target/" + name + ".png)");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and entered text are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
