/*
 * Goes through login field by field. An empty id, then an empty password, show validation
 * messages. A wrong password is refused by the server and nothing is stored. Correct details store
 * the token, id, profile and status, then open MainActivity.
 */
package com.cydelor.korspeak.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydelor.korspeak.MainActivity;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.api.model.MemberProfile;
import com.cydelor.korspeak.api.model.MemberStatus;
import com.cydelor.korspeak.preferences.PrefKey;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends UserTestBase {
    @Test
    public void loginChecksFieldsShowsRefusalThenStoresMemberAndOpensMain() {
        LoginActivity login = open(LoginActivity.class, null);
        // With both fields empty, the id is checked first.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.validate_id), text(login, R.id.tv_error_msg));
        type(login, R.id.et_user_id, "demo");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.validate_pw), text(login, R.id.tv_error_msg));
        type(login, R.id.et_passwd, "wrong");
        click(login, R.id.btn_login);
        // The refusal comes from the server, so the test waits for its toast.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(user().getString2(PrefKey.TOKEN));
        // A refused login stores no token and starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Logs in and waits for the started intent.
        Intent main = logIn(login, "demo", "demo1234");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("demo", user().getString2(PrefKey.USER_ID));
        assertNotNull(user().getString2(PrefKey.TOKEN));
        // The stored profile and status are the demo member's, read back as objects from
        // preferences.
        assertEquals("demo@example.com", user().getObject(PrefKey.USER_INFO, MemberProfile.class).getEmail());
        assertEquals("demo", user().getObject(PrefKey.USER_STATUS, MemberStatus.class).getUserId());
    }
}
