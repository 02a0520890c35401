/*
 * Checks ErrorHandler's user-facing reactions. A rejected session clears the stored user and opens
 * LoginActivity. Each HTTP status or network exception maps to its own Korean toast.
 */
package com.cydelor.korspeak.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.cydelor.korspeak.AppTestBase;
import com.cydelor.korspeak.MainActivity;
import com.cydelor.korspeak.api.model.MemberProfile;
import com.cydelor.korspeak.api.model.MemberStatus;
import com.cydelor.korspeak.preferences.PrefKey;
import com.cydelor.korspeak.user.LoginActivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Response;

public class ErrorHandlerTest extends AppTestBase {
    @Test
    public void expiredTokenClearsUserAndOpensLogin() {
        // Stores a login with a token named expired-token plus profile and status objects, so
        // hasUserInfo starts true and its turn to false marks the handling.
        user().putString(PrefKey.USER_ID, "demo");
        user().putString(PrefKey.TOKEN, "expired-token");
        user().putObject(PrefKey.USER_INFO, new MemberProfile());
        user().putObject(PrefKey.USER_STATUS, new MemberStatus());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once the user info is cleared, the next started activity must be LoginActivity and the
        // toast must ask for a new login.
        waitUntil(() -> !user().hasUserInfo());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("세션이 만료되었습니다. 다시 로그인을 해주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusAndNetworkFailuresShowTheirToasts() {
        Context context = RuntimeEnvironment.getApplication();
        // Each case pairs an HTTP status or a thrown exception with the toast text it should show.
        // 403 gets the generic error text. A plain IOException, which is neither a connect nor a
        // timeout failure, gets the general network message.
        Object[][] cases = {{404, "요청 주소를 찾을 수 없습니다."}, {500, "서버 에러입입니다. 문의하기에서 문의해주세요."},
                {403, "에러가 발생하였습니다."}, {new ConnectException(), "인터넷 연결을 확인하세요."},
                {new SocketTimeoutException(), "서버 연결 시간이 초과되었습니다."}, {new IOException(), "네트워크 에러입니다."}};
        for (Object[] c : cases) {
            if (c[0] instanceof Integer) {
                // Response.error builds a failed Retrofit response with the given code and an
                // empty body.
                ErrorHandler.showHttpError(context, Response.error((Integer) c[0], ResponseBody.create(null, "")));
            } else {
                ErrorHandler.showNetworkError(context, (Throwable) c[0]);
            }
            // Only the latest toast is read, so each case is checked before the next one replaces
            // it.
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
