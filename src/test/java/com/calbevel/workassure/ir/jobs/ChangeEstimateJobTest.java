/*
 * Logs on, takes job W1001 en route and then in progress, and opens the duration dialog from the
 * details menu. It presses plus until the cap is reached and checks that 120 reaches the back
 * office's copy of the job.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.views.ChangeEstimateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * On site, the technician raises the job's duration estimate from the job details' menu;
 * the dialog stops at 30 minutes over the dispatched 90, and the back office gets JOB_DURATION.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeEstimateJobTest {
    @Test
    public void raisedEstimateIsCappedAndReachesBackOffice() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapRow(jobs, "Lopez");
        Activity job = AppHarness.follow(jobs);
        // The status moves EN then IP, matching the on-site precondition stated above.
        AppHarness.jobStatus(job, "EN");
        AppHarness.jobStatus(job, "IP");
        Activity details = AppHarness.navigate(job, "Details");
        AppHarness.menu(details, "Job duration");
        Dialog estimate = ShadowDialog.getLatestDialog();
        assertTrue(estimate instanceof ChangeEstimateDialog);
        // Seven presses must end at 120, which is 90 + 30, and never beyond it.
        for (int i = 0; i < 7; i++) {
            estimate.findViewById(R.id.plus).performClick();
        }
        assertEquals("120", ((TextView) estimate.findViewById(R.id.new_duration)).getText().toString());
        estimate.findViewById(R.id.ok).performClick();
        // The back office updates asynchronously, so its EstJobDuration for W1001 is polled.
        AppHarness.waitFor("the estimate at the back office", () -> "120".equals(app.backOffice.getState().getJobValue("W1001", "EstJobDuration")));
        app.stop();
    }
}
