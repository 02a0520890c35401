/*
 * Helpers for the user screen tests. They type, read and click by view id, build activities, wait
 * for the next started intent, and make or log in members through the API or the login screen.
 */
package com.cydelor.korspeak.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cydelor.korspeak.AppTestBase;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.api.UserApi;
import com.cydelor.korspeak.network.RetrofitClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public abstract class UserTestBase extends AppTestBase {
    /**
     * Sets the text directly, without key events or focus.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * A null intent builds the screen with Robolectric's default launch intent.
     */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Polls until the activity has started another one, then returns and consumes that intent. The
     * one-element array lets the lambda keep what it found.
     */
    protected static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A new member made through the API, with password id + "1234" and e-mail id@example.com. */
    protected static void join(String userId) throws IOException {
        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("passwd", userId + "1234");
        param.put("email", userId + "@example.com");
        // The call is synchronous, and the server must report success.
        assertTrue(RetrofitClient.createService(UserApi.class, RuntimeEnvironment.getApplication())
                .postUser(param).execute().body().isResult());
    }

    /**
     * Fills in the login screen and returns the intent it starts after a successful login.
     */
    protected static Intent logIn(LoginActivity login, String userId, String passwd) {
        type(login, R.id.et_user_id, userId);
        type(login, R.id.et_passwd, passwd);
        click(login, R.id.btn_login);
        return started(login);
    }
}
