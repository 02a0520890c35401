/*
 * Follows sign-up across its screens: account fields, phone verification with a country picker,
 * then details, then logging in with the new account. Each screen is built from the intent the
 * previous one started, and picker results are fed back with receiveResult. The other tests check
 * the verification code's rules: a code must have been sent, typed, and entered before the
 * three-minute timer ends. A number is checked again for the newly chosen country.
 */
package com.cydelor.korspeak.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.korspeak.MainActivity;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.api.model.MemberProfile;
import com.cydelor.korspeak.phoneme.adapter.MthtongAdapter;
import com.cydelor.korspeak.preferences.PrefKey;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class JoinTest extends UserTestBase {
    @Test
    public void signUpThroughEveryScreenMakesAnAccountThatLogsIn() {
        JoinActivity join = open(JoinActivity.class, null);
        // "demo" already exists on the server, so the first try must be refused for the id.
        type(join, R.id.et_user_id, "demo");
        type(join, R.id.et_passwd, "pass1234");
        type(join, R.id.et_passwd_confirm, "pass1234");
        type(join, R.id.et_email, "demo@example.com");
        click(join, R.id.btn_next);
        waitUntil(() -> "이미 사용 중인 아이디입니다.".equals(ShadowToast.getTextOfLatestToast()));
        type(join, R.id.et_user_id, "joiner");
        click(join, R.id.btn_next);
        // With a new id, the demo e-mail is refused next.
        waitUntil(() -> "이미 사용 중인 이메일입니다.".equals(ShadowToast.getTextOfLatestToast()));
        type(join, R.id.et_email, "joiner@example.com");
        click(join, R.id.btn_next);

        // Passing the join screen starts the phone screen.
        JoinPhoneActivity phone = open(JoinPhoneActivity.class, started(join));
        // Clicking the country field starts the country picker. Its intent is kept for the result.
        click(phone, R.id.et_cntry_no);
        Intent pick = started(phone);
        CntryActivity cntry = open(CntryActivity.class, pick);
        RecyclerView list = cntry.findViewById(R.id.rv_cntry);
        waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Delivers the picker's result to the phone screen, as Android would on return. The first
        // country is expected to be +82.
        shadowOf(phone).receiveResult(pick, shadowOf(cntry).getResultCode(), shadowOf(cntry).getResultIntent());
        assertEquals("+82", text(phone, R.id.et_cntry_no));
        type(phone, R.id.et_phone_no, "01012345678");
        click(phone, R.id.btn_send);
        // This number is already registered, so the error text is shown instead of sending a code.
        waitUntil(() -> "이미 가입된 휴대폰 번호입니다.".equals(text(phone, R.id.tv_error_msg)));
        type(phone, R.id.et_phone_no, "01055550001");
        click(phone, R.id.btn_send);
        // The button's label changes to resend once a code has gone out.
        waitUntil(() -> phone.getString(R.string.resend_code).equals(text(phone, R.id.btn_send)));
        // The server logs each SMS, and the code is taken from the digits after "code ".
        String sms = server.getLog().stream().filter(l -> l.startsWith("SMS to +82 01055550001")).findFirst().get();
        type(phone, R.id.et_cert_code, sms.replaceAll(".*code (\\d+).*", "$1"));
        click(phone, R.id.btn_next);

        JoinDetailActivity detail = open(JoinDetailActivity.class, started(phone));
        Spinner mthtong = detail.findViewById(R.id.sp_mthtong);
        waitUntil(() -> mthtong.getCount() > 1);
        MthtongAdapter adapter = (MthtongAdapter) mthtong.getAdapter();
        // The first two mother-tongue entries are disabled, and the one at position 4 can be
        // chosen.
        assertFalse(adapter.isEnabled(0) || adapter.isEnabled(1));
        assertTrue(adapter.isEnabled(4));
        ((RadioButton) detail.findViewById(R.id.rb_female)).setChecked(true);
        type(detail, R.id.et_birth_year, "1999");
        click(detail, R.id.btn_complete);
        // Completing without a mother tongue shows a validation message and does not submit.
        assertEquals(detail.getString(R.string.join_validate_mthtong), text(detail, R.id.tv_error_msg));
        mthtong.setSelection(4);
        ((CheckBox) detail.findViewById(R.id.cb_sms_agree)).setChecked(true);
        click(detail, R.id.btn_complete);
        // A successful sign-up shows a dialog whose yes button goes on to login.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        LoginActivity login = open(LoginActivity.class, started(detail));
        assertEquals(MainActivity.class.getName(), logIn(login, "joiner", "pass1234").getComponent().getClassName());
        MemberProfile profile = user().getObject(PrefKey.USER_INFO, MemberProfile.class);
        // The profile saved at login must hold the country and phone, the female gender code, the
        // birth year, the mother tongue at position 4, and SMS agreement without e-mail agreement.
        assertEquals("82 01055550001 1802 1999 vi Y N", String.join(" ", profile.getCntryNo(), profile.getPhoneNo(),
                profile.getGenderCode(), profile.getBirthYear(), profile.getMthtongCode(), profile.getSmsRevAgreeYn(), profile.getEmailRevAgreeYn()));
    }

    @Test
    public void codeCheckNeedsASentCodeTypedWithinThreeMinutes() {
        JoinPhoneActivity phone = open(JoinPhoneActivity.class, null);
        // Pressing next before any code is sent only asks for one.
        click(phone, R.id.btn_next);
        assertEquals(phone.getString(R.string.request_auth_code), ShadowToast.getTextOfLatestToast());
        type(phone, R.id.et_phone_no, "01055550002");
        click(phone, R.id.btn_send);
        waitUntil(() -> phone.getString(R.string.resend_code).equals(text(phone, R.id.btn_send)));
        click(phone, R.id.btn_next);
        // With a code sent but the field empty, an error message asks for it.
        assertEquals(phone.getString(R.string.enter_your_code), text(phone, R.id.tv_error_msg));
        // Advances the main looper three minutes so the countdown runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(View.GONE, phone.findViewById(R.id.tv_remain_time).getVisibility());
        type(phone, R.id.et_cert_code, "123456");
        click(phone, R.id.btn_next);
        // A code typed after expiry is refused with a toast.
        assertEquals(phone.getString(R.string.expire_auth_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void numberIsCheckedAgainAfterTheCountryChanges() {
        JoinPhoneActivity phone = open(JoinPhoneActivity.class, null);
        // The number is first sent under the default country, where it is accepted.
        type(phone, R.id.et_phone_no, "0901234567");
        click(phone, R.id.btn_send);
        waitUntil(() -> phone.getString(R.string.resend_code).equals(text(phone, R.id.btn_send)));
        click(phone, R.id.et_cntry_no);
        // Returns country 84 from the picker. The send below must check the number again under
        // that country.
        shadowOf(phone).receiveResult(started(phone), Activity.RESULT_OK, new Intent().putExtra("cntryNo", "84"));
        click(phone, R.id.btn_send);
        waitUntil(() -> "이미 가입된 휴대폰 번호입니다.".equals(text(phone, R.id.tv_error_msg)));
    }
}
