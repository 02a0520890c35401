package com.cydelor.korspeak.payment;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.cydelor.korspeak.AppTestBase;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.user.LoginActivity;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

abstract class PaymentTestBase extends AppTestBase {
    /** Logs in through LoginActivity and waits until it opens the main screen. */
    static void logIn(String userId, String passwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_id)).setText(userId);
        ((EditText) login.findViewById(R.id.et_passwd)).setText(passwd);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> shadowOf(login).getNextStartedActivity() != null);
    }

    /** A screen's private state that nothing on screen tells apart (e.g. a reply not yet arrived). */
    static Object fieldOf(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
