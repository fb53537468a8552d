/*
 * Picks job 1001 and sets ND, which opens the business rules dialog with a reason spinner; Yes
 * then sends the status again. The test reads the selected reason before clicking, waits until the
 * back office holds ND, and checks that both the spinner item and the back office carry NH.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.views.BusinessRulesDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The technician marks his current job not done from the status panel; the business rules
 * ask for a reason, Yes resends with Override=1 and the chosen reason, and the back office has it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobStatusJobTest {
    @Test
    public void notDoneWithReasonReachesBackOffice() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.waitFor("the jobs in the list", () -> AppHarness.screenText(jobs).contains("1001 Lopez"));
        AppHarness.tapRow(jobs, "1001");
        Activity job = AppHarness.follow(jobs);
        AppHarness.jobStatus(job, "ND");
        // There is no wait here, so the dialog must already be up when jobStatus returns.
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules instanceof BusinessRulesDialog);
        // The test never changes the spinner, so NH is the value the spinner starts on.
        Lookup reason = (Lookup) ((android.widget.Spinner) rules.findViewById(R.id.reason)).getSelectedItem();
        rules.findViewById(R.id.yes).performClick();
        AppHarness.waitFor("the status at the back office", () -> "ND".equals(app.backOffice.getState().getJobValue("W1001", "JobStatus")));
        assertEquals("NH", reason.getValue("Reason"));
        assertEquals("NH", app.backOffice.getState().getJobValue("W1001", "ReasonCode"));
        app.stop();
    }
}
