/*
 * Takes job 1003 through EN and IP, waiting each time until the back office shows the status, then
 * sets CP. That raises a rules dialog about the customer's email address. The entry's Fix button
 * opens the email dialog. Pressing OK with an empty field must leave the same dialog showing. Once
 * an address is typed, a confirmation quoting it appears. Answering Yes stores the address, which
 * must then show on the job's Customer screen.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.views.CustomerEmailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Completing a job whose receipt is e-mailed asks for the customer's address; the rules
 * dialog's Fix opens the e-mail dialog, which refuses an empty address and submits a typed one.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerEmailJobTest {
    @Test
    public void emailAddressSubmittedEmptyRefused() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapRow(jobs, "1003");
        Activity job = AppHarness.follow(jobs);
        // Each status has to reach the back office before the next one is set; the sleep and the
        // idle then let the app settle before the next change.
        for (String status : new String[] {"EN", "IP"}) {
            AppHarness.jobStatus(job, status);
            AppHarness.waitFor("the status at the back office", () -> status.equals(app.backOffice.getState().getJobValue("W1003", "JobStatus")));
            Thread.sleep(500);
            AppHarness.idle();
        }
        // Completing the job without an address must bring up the rules dialog.
        AppHarness.jobStatus(job, "CP");
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.dialogText(rules).contains("Customer Email Address is compulsory"));
        ListView entries = rules.findViewById(R.id.list);
        // Robolectric does not lay out the dialog's list, so it is measured and laid out at 480 by
        // 1600; without this the list has no child rows to search.
        entries.measure(0, 0);
        entries.layout(0, 0, 480, 1600);
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            // Only an entry that has a Fix button and whose text names the email rule is clicked.
            if (entry.findViewById(R.id.button) != null && text(entry).contains("Customer Email Address is compulsory")) {
                entry.findViewById(R.id.button).performClick();
            }
        }
        AppHarness.idle();
        Dialog email = ShadowDialog.getLatestDialog();
        assertTrue(email instanceof CustomerEmailDialog);
        // OK with an empty address is refused, so the same dialog must still be the latest one and
        // still showing.
        email.findViewById(R.id.ok).performClick();
        AppHarness.idle();
        assertSame(email, ShadowDialog.getLatestDialog());
        assertTrue(email.isShowing());

        ((EditText) email.findViewById(R.id.email)).setText("lee@cornercafe.example");
        email.findViewById(R.id.ok).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation quotes the typed address in angle brackets.
        assertTrue(AppHarness.dialogText(confirm).contains("<lee@cornercafe.example>"));
        confirm.findViewById(R.id.yes).performClick();
        AppHarness.idle();
        Activity subscriber = AppHarness.navigate(job, "Customer");
        assertNotNull(AppHarness.row(subscriber, "lee@cornercafe.example"));
        app.stop();
    }

    /**
     * Gathers the text of a view and all its descendants, depth first, one line per TextView;
     * buttons are TextViews too, so their labels are included.
     */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            text.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append(text(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
