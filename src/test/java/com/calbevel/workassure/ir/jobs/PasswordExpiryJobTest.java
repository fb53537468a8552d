/*
 * Logs T300 in by hand rather than through the harness login helper, so the password expiry prompt
 * for that account can be read before any job list opens. Answering No to the reset must let the
 * login carry on to the pending jobs screen.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.activities.LoginActivity;
import com.calbevel.workassure.ir.ui.activities.PendingJobsActivity;
import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A password that expires in 5 days is announced at login; declining the reset goes on to the job list. */
@RunWith(RobolectricTestRunner.class)
public class PasswordExpiryJobTest {
    @Test
    public void expiryPromptThenJobList() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        LoginActivity login = app.launch();
        // Credentials are typed only once the login screen shows the back office address, which
        // means the link is set up.
        AppHarness.waitFor("the link", () -> AppHarness.screenText(login).contains("127.0.0.1"));
        ((EditText) login.findViewById(R.id.user_id)).setText("T300");
        ((EditText) login.findViewById(R.id.password)).setText("pass300");
        login.findViewById(R.id.login).performClick();
        // The prompt comes up some time after the login click, so the test polls until the latest
        // dialog is a ConfirmationDialog instead of reading it at once.
        AppHarness.waitFor("the expiry prompt", () -> ShadowDialog.getLatestDialog() instanceof ConfirmationDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Your password will be expired in 5 days. Do you want to reset it now?",
                ((TextView) prompt.findViewById(R.id.lbl)).getText().toString());
        prompt.findViewById(R.id.no).performClick();
        // Declining leaves the login screen to start the next activity, which must be the pending
        // jobs list.
        Activity jobs = AppHarness.toJobList(login);
        assertEquals(PendingJobsActivity.class, jobs.getClass());
        app.stop();
    }
}
