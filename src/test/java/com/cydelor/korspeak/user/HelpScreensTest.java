/*
 * Tests the find-id, find-password and inquiry screens against the test server. Where the screen
 * shows no result text, the server's request log is checked.
 */
package com.cydelor.korspeak.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.cydelor.korspeak.R;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HelpScreensTest extends UserTestBase {
    @Test
    public void findIdShowsTheIdsOfTheEmail() {
        // A null intent starts the screen as from a plain launch.
        FindIdActivity find = open(FindIdActivity.class, null);
        type(find, R.id.et_email, "demo@example.com");
        click(find, R.id.btn_find);
        waitUntil(() -> text(find, R.id.tv_result).length() > 0);
        // The demo account's e-mail is expected to give back the id "demo".
        assertEquals(find.getString(R.string.find_id_result, "demo"), text(find, R.id.tv_result));
    }

    @Test
    public void findPasswdIssuesATemporaryPassword() throws IOException {
        // Creates the member through the API, so the password reset has a matching id and e-mail.
        join("forgetful");
        FindPasswdActivity find = open(FindPasswdActivity.class, null);
        type(find, R.id.et_user_id, "forgetful");
        type(find, R.id.et_email, "forgetful@example.com");
        click(find, R.id.btn_find);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("임시 비밀번호를 이메일로 보냈습니다.", ShadowToast.getTextOfLatestToast());
        // The server logs the temporary password it would have e-mailed, which shows the request
        // went through.
        assertTrue(server.getLog().stream().anyMatch(l -> l.contains("temporary password for forgetful")));
    }

    @Test
    public void inquiryReachesTheServerAndClosesTheScreen() {
        QnaActivity qna = open(QnaActivity.class, null);
        ((Spinner) qna.findViewById(R.id.sp_qna_type)).setSelection(2);
        type(qna, R.id.et_email, "asker@example.com");
        type(qna, R.id.et_content, "발음 점수가 궁금해요");
        click(qna, R.id.btn_send);
        // The screen finishes itself once the server accepts the inquiry.
        waitUntil(qna::isFinishing);
        assertEquals("문의가 접수되었습니다.", ShadowToast.getTextOfLatestToast());
        // Spinner position 2 is expected to be sent as inquiry type 2102, along with the typed
        // content.
        assertTrue(server.getLog().stream().anyMatch(l -> l.contains("inquiryTypeCode=2102")
                && l.contains("content=발음 점수가 궁금해요")));
    }
}
