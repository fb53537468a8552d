/*
 * Turns off automatic time, logs on as T100 and checks that a confirmation dialog about network
 * time is showing. The test answers No, waits for the job list, then opens a job. The latest
 * dialog must still be the same warning, which shows that no second warning was raised.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** With network time off the app warns once; answering No keeps the warning off for the session. */
@RunWith(RobolectricTestRunner.class)
public class ClockCheckJobTest {
    @Test
    public void warningAnsweredNoStaysOff() throws Exception {
        // auto_time is written to both the System and the Global settings tables because Android
        // moved this setting from System to Global, and the app may read either one.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "auto_time", 0);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "auto_time", 0);
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        Dialog warning = ShadowDialog.getLatestDialog();
        // The dialog must be the confirmation type and still showing after the logon returns.
        assertTrue(warning instanceof ConfirmationDialog && warning.isShowing());
        assertTrue(((TextView) warning.findViewById(R.id.lbl)).getText().toString().contains("network time"));
        // Answering No is what keeps the warning off for the rest of the session.
        warning.findViewById(R.id.no).performClick();
        AppHarness.waitFor("the jobs in the list", () -> AppHarness.screenText(jobs).contains("1001 Lopez"));
        AppHarness.tapRow(jobs, "1001");
        AppHarness.follow(jobs);
        // Opening a job must show no new dialog, so getLatestDialog still has to return the
        // warning that was answered.
        assertEquals(warning, ShadowDialog.getLatestDialog());
        app.stop();
    }
}
