/*
 * Tests leaving the service. A member is made and logged in, then leaves with a reason. The test
 * checks the server log and the cleared login. The dialog's yes button is expected to call
 * System.exit(0), which a temporary SecurityManager turns into an exception.
 */
package com.cydelor.korspeak.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.app.Dialog;

import com.cydelor.korspeak.R;

import java.io.IOException;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LeaveActivityTest extends UserTestBase {
    @Test
    public void leavingSendsReasonClearsLoginThenClosesTheApp() throws IOException {
        join("leaver");
        logIn("leaver", "leaver1234");
        LeaveActivity leave = open(LeaveActivity.class, null);
        type(leave, R.id.et_leave_reason, "시간이 없어요");
        click(leave, R.id.btn_complete);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The server records each leave with the member id and the reason.
        assertTrue(server.getLog().contains("member leaver left: 시간이 없어요"));
        // Leaving clears the stored login before the dialog is used.
        assertFalse(user().hasUserInfo());
        Dialog dialog = ShadowDialog.getLatestDialog();

        // A security manager turns System.exit into an exception.
        System.setSecurityManager(new SecurityManager() {
            // Allows every permission check, so only exit is blocked and the manager can be
            // removed afterwards.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The click must end in exit status 0.
            assertEquals("exit 0", assertThrows(SecurityException.class, () -> dialog.findViewById(R.id.btn_yes).performClick()).getMessage());
        } finally {
            // Removes the manager so later tests, and the JVM's own exit, are not blocked.
            System.setSecurityManager(null);
        }
        // The screen finishes as well.
        assertTrue(leave.isFinishing());
    }
}
