/*
 * Logs in twice on one login screen with users whose logon status differs: T500 must get a refusal
 * dialog and no next activity, while T600 gets an upgrade warning whose positive button leads to
 * MasterDataTransferActivity.
 */
package com.calbevel.workassure.ir.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login screen's answers to the logon status: upgrade overdue refuses, upgrade due warns and then goes on. */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionStatusTest {
    @Test
    public void upgradeOverdueRefusedUpgradeDueWarned() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        LoginActivity login = app.launch();
        // The link is up before any logon is tried, with the loopback address shown.
        AppHarness.waitFor("the link", () -> AppHarness.screenText(login).contains("127.0.0.1"));

        logIn(login, "T500", "pass500");
        AppHarness.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You are not allowed to login as you have not upgraded your device in given time limit",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No started activity means the refusal kept the user on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        logIn(login, "T600", "pass600");
        // The refusal dialog stays the latest until the warning appears, so the wait keys on the
        // message text rather than on a non-null dialog.
        AppHarness.waitFor("the warning", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Please"));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please upgrade your I&R to Version 9.9 within 10 Days.", shadowOf(warning).getMessage().toString());
        // The positive button continues the logon despite the warning.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MasterDataTransferActivity.class, AppHarness.follow(login).getClass());
        app.stop();
    }

    private static void logIn(LoginActivity login, String user, String password) {
        // The input fields are reached directly, as the test shares the activity's package.
        login.userIdInput.setText(user);
        login.passwordInput.setText(password);
        login.findViewById(R.id.login).performClick();
    }
}
