package com.cydelor.korspeak;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cydelor.korspeak.preferences.UserPreferences;
import com.cydelor.korspeak.user.LoginActivity;
import com.cydelor.stubserver.StubServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test as a fresh app process on a device would: the stub server on 127.0.0.1 as the
 * API address, Retrofit's Android platform (callbacks on the main looper), and the process-wide
 * singletons built anew for the test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server serves the whole JVM. The first test starts it.
     */
    protected static StubServer server;

    @Before
    public void startProcess() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; getPort gives the one in use.
            server = new StubServer(0).start();
            // Retrofit picks its Android platform from this property, which posts callbacks to the
            // main looper.
            System.setProperty("java.vm.name", "Dalvik");
            // The API address, pointing at the stub server's actual port.
            System.setProperty("korspeak.baseUrl", "http://127.0.0.1:" + server.getPort());
        }
        // The cached singletons are nulled, so they are built again for this test's application,
        // as in a new process.
        reset("network.RetrofitClient", "okHttpClient");
        reset("network.RetrofitClient", "retrofit");
        reset("preferences.UserPreferences", "instance");
        reset("preferences.AppPreferences", "instance");
    }

    private static void reset(String className, String fieldName) throws Exception {
        // The fields are found by name, so renaming one fails here with NoSuchFieldException.
        Field field = Class.forName("com.cydelor.korspeak." + className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Lets the main looper run until the condition holds, as replies arrive from the server. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Deadline 10 s from now, in nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // Replies arrive from network threads and are posted to the main looper. idle() runs
            // them, and the sleep gives the network time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle, so work posted by the step that met the condition also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through LoginActivity as a person would and returns what it starts next. */
    protected static Intent logIn(String userId, String passwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_user_id)).setText(userId);
        ((TextView) login.findViewById(R.id.et_passwd)).setText(passwd);
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it found. Taking it removes it from the
        // shadow, so a second call would not return it.
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The stored login that LoginActivity leaves behind, for tests that start as a member. */
    protected static UserPreferences user() {
        return UserPreferences.getInstance(RuntimeEnvironment.getApplication());
    }
}
