/*
 * Takes job 1001 through EN and IP, waiting after each until the back office records the status,
 * then asks for CP without a signature. The rules dialog names the missing signature, its button
 * opens SignatureActivity, and the back office keeps IP.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.activities.SignatureActivity;
import com.calbevel.workassure.ir.ui.views.BusinessRulesDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Fix: completing a job without the customer's signature is refused; Fix opens the signature screen. */
@RunWith(RobolectricTestRunner.class)
public class JobCompleteFixJobTest {
    @Test
    public void fixOpensSignature() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.waitFor("the jobs in the list", () -> AppHarness.screenText(jobs).contains("1001 Lopez"));
        AppHarness.tapRow(jobs, "1001");
        Activity job = AppHarness.follow(jobs);
        // Each status is confirmed at the back office before the next is sent, so the statuses
        // arrive in order.
        for (String code : new String[] {"EN", "IP"}) {
            AppHarness.jobStatus(job, code);
            AppHarness.waitFor(code + " at the back office", () -> code.equals(app.backOffice.getState().getJobValue("W1001", "JobStatus")));
        }
        AppHarness.jobStatus(job, "CP");
        // The rules dialog appears later, so the test waits for both its type and that it is
        // showing.
        AppHarness.waitFor("the rules dialog", () -> ShadowDialog.getLatestDialog() instanceof BusinessRulesDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.dialogText(rules), AppHarness.dialogText(rules).contains("Signature req."));
        rules.findViewById(R.id.button).performClick();
        assertEquals(SignatureActivity.class, AppHarness.follow(job).getClass());
        // The refused CP never replaces IP at the back office.
        assertEquals("IP", app.backOffice.getState().getJobValue("W1001", "JobStatus"));
        app.stop();
    }
}
