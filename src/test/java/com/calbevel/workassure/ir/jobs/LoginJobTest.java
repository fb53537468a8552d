/*
 * Types T100 with a wrong password and submits through the password field's Done action. It
 * expects the failure alert, no next screen and the Login button label unchanged. It then logs in
 * with the right password through the harness and waits for the job list to fill.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.activities.LoginActivity;
import com.calbevel.workassure.ir.ui.activities.PendingJobsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A wrong password (sent with the keyboard's Done) is refused on the login screen; the right one leads to the job list. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @Test
    public void wrongPasswordRefusedRightOneLogsIn() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        LoginActivity login = app.launch();
        AppHarness.waitFor("the link", () -> AppHarness.screenText(login).contains("127.0.0.1"));
        ((EditText) login.findViewById(R.id.user_id)).setText("T100");
        EditText password = login.findViewById(R.id.password);
        password.setText("wrong");
        // The wrong password is submitted only through the keyboard's Done action, and the login
        // button is not clicked.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHarness.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Login failed. Please check the username/password and try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No activity was started, so the app stayed on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Login", ((TextView) login.findViewById(R.id.login)).getText().toString());

        Activity jobs = app.logIn(login, "T100", "pass100");
        assertEquals(PendingJobsActivity.class, jobs.getClass());
        AppHarness.waitFor("the jobs in the list", () -> AppHarness.screenText(jobs).contains("1001 Lopez"));
        app.stop();
    }
}
