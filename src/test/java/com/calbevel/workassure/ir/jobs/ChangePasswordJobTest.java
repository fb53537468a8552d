/*
 * Checks that logging on as T400 against a started back office opens the password change screen
 * instead of the job list. The test first types two different new passwords and expects an alert,
 * then types matching ones. It waits for the change screen to finish and checks that the back
 * office now holds the new password. It then passes the change screen's result code back to the
 * login activity, so that login can go on to the pending jobs list. Last, it checks that the
 * session record and the machine info read as after an ordinary logon.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.activities.ChangePasswordActivity;
import com.calbevel.workassure.ir.ui.activities.LoginActivity;
import com.calbevel.workassure.ir.ui.activities.PendingJobsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 3 and 4: an expired password forces the change screen at login; the new password is taken and the logon completes. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest {
    @Test
    public void expiredPasswordIsChangedThenJobList() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        LoginActivity login = app.launch();
        // The test polls until the login screen shows the loopback address of the local back
        // office, so the logon is tried only once the screen reports the link.
        AppHarness.waitFor("the link", () -> AppHarness.screenText(login).contains("127.0.0.1"));
        ((EditText) login.findViewById(R.id.user_id)).setText("T400");
        ((EditText) login.findViewById(R.id.password)).setText("pass400");
        login.findViewById(R.id.login).performClick();
        // The screen started by the login click has to be the password change activity, not the
        // job list.
        Activity change = AppHarness.follow(login);
        assertEquals(ChangePasswordActivity.class, change.getClass());
        ((EditText) change.findViewById(R.id.edit_current)).setText("pass400");
        ((EditText) change.findViewById(R.id.edit_new)).setText("pass401");
        ((EditText) change.findViewById(R.id.edit_new2)).setText("pass402");
        // The two new-password fields differ here (pass401 and pass402), so this first press must
        // be refused.
        change.findViewById(R.id.change).performClick();
        AppHarness.idle();
        // After the main looper runs, the latest alert dialog must carry the mismatch message.
        assertEquals("Passwords must match.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) change.findViewById(R.id.edit_new2)).setText("pass401");
        // With both new fields now set to pass401, the change can go through.
        change.findViewById(R.id.change).performClick();
        // The change screen finishes only after the change is done, so the test polls isFinishing
        // instead of asserting at once.
        AppHarness.waitFor("the change screen to close", change::isFinishing);
        // The back office's user record for T400 must now hold the new password.
        assertEquals("pass401", app.backOffice.getState().getUserValue("T400", "Password"));
        // Robolectric does not deliver the finished screen's result to login on its own, so the
        // test hands login the result code by hand; login's result handling is what leads on to
        // the job list.
        shadowOf(login).receiveResult(new Intent(login, ChangePasswordActivity.class), shadowOf(change).getResultCode(), null);
        assertEquals(PendingJobsActivity.class, AppHarness.toJobList(login).getClass());
        // the session stands as after a plain logon: the machine's user, LoginStatus S
        assertEquals("S", PhraseHelper.queryFirstRecord(BusinessLogic.getInstance(), "SessionInfo").getValue("LoginStatus"));
        // LoginID in the machine info has to be T400, the user who just changed the password.
        assertEquals("T400", ((Lookup) BusinessLogic.getInstance().getMachineInfo()).getValue("LoginID"));
        app.stop();
    }
}
