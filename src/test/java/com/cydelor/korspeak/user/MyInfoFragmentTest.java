/*
 * Tests the account tab in MainActivity for a guest and for a member. A guest gets a login button.
 * A member sees their id, status and service end date, and can toggle SMS agreement, which is
 * saved locally and on the server. Each menu row opens its screen.
 */
package com.cydelor.korspeak.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cydelor.korspeak.MainActivity;
import com.cydelor.korspeak.R;
import com.cydelor.korspeak.api.UserApi;
import com.cydelor.korspeak.api.model.MemberProfile;
import com.cydelor.korspeak.api.model.MemberStatus;
import com.cydelor.korspeak.network.RetrofitClient;
import com.cydelor.korspeak.payment.PaymentHistoryActivity;
import com.cydelor.korspeak.payment.RequestMembershipStep1Activity;
import com.cydelor.korspeak.preferences.PrefKey;

import java.io.IOException;

import org.junit.Test;

public class MyInfoFragmentTest extends UserTestBase {
    /**
     * Waits until the tab's layout exists, then returns the guest section's visibility.
     */
    private static int guestPart(MainActivity main) {
        waitUntil(() -> main.findViewById(R.id.ll_guest) != null);
        return main.findViewById(R.id.ll_guest).getVisibility();
    }

    @Test
    public void guestGetsTheLoginButton() {
        MainActivity guest = open(MainActivity.class, null);
        assertEquals(View.VISIBLE, guestPart(guest));
        // Drains every activity started so far, so the next check sees only the one the login
        // button starts.
        while (shadowOf(guest).getNextStartedActivity() != null) {
        }
        click(guest, R.id.btn_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberSeesAccountChangesAgreementsAndOpensEntries() throws IOException {
        join("myinfo");
        // Opens MainActivity with the intent that logging in started.
        MainActivity main = open(MainActivity.class, logIn("myinfo", "myinfo1234"));
        assertEquals(View.GONE, guestPart(main));
        assertEquals("myinfo", text(main, R.id.tv_user_id));
        // The status and end date shown must match what login stored.
        assertEquals(user().getObject(PrefKey.USER_STATUS, MemberStatus.class).getMemberStatusName(), text(main, R.id.tv_member_status));
        assertEquals(user().getObject(PrefKey.USER_INFO, MemberProfile.class).getServiceEdDate(), text(main, R.id.tv_service_ed_date));

        // Toggling the switch updates the stored profile once the server replies.
        click(main, R.id.sw_sms);
        waitUntil(() -> "Y".equals(user().getObject(PrefKey.USER_INFO, MemberProfile.class).getSmsRevAgreeYn()));
        // Reads the member back from the server to show the change was saved there too.
        assertEquals("Y", RetrofitClient.createService(UserApi.class, main).getUser("myinfo").execute().body()
                .getValue(MemberProfile.class).getSmsRevAgreeYn());

        // Rows and the screens they open are matched by index, so both arrays must stay in the
        // same order.
        Class<?>[] entries = {RequestMembershipStep1Activity.class, PaymentHistoryActivity.class, QnaActivity.class, LeaveActivity.class};
        int[] rows = {R.id.tv_membership, R.id.tv_payment_history, R.id.tv_qna, R.id.tv_leave};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(entries[i].getName(), started(main).getComponent().getClassName());
        }
    }
}
