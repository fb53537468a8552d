/*
 * Sends a message between two users through one back office. T100 opens the inbox from the
 * Messages breadcrumb, composes a message and picks T200 from a popup list. The test waits until
 * the back office has an FSR_MESG record addressed to T200. It then logs off and logs on as T200
 * on the login screen that log off started. T200 opens the message, replies, and the test waits
 * for an FSR_MESG record back to T100. The finally block stops the harness even when an assertion
 * fails.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** T100 writes to T200 from the inbox; after logon T200 finds it in the inbox and replies. */
@RunWith(RobolectricTestRunner.class)
public class ComposeJobTest {
    @Test
    public void messageFromOneUserReachesTheOther() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            Activity inbox = inbox(jobs);
            AppHarness.menu(inbox, "Compose");
            Activity compose = AppHarness.follow(inbox);
            AppHarness.tapRow(compose, "To");
            // The recipient chooser is a popup window, so its list is read from the latest popup
            // and not from the compose screen.
            ListView users = (ListView) popup().findViewById(R.id.list);
            // Each row's view is built from the adapter to read its text, and every row whose
            // label contains T200 gets a click.
            for (int i = 0; i < users.getCount(); i++) {
                if (((TextView) users.getAdapter().getView(i, null, users).findViewById(R.id.text1)).getText().toString().contains("T200")) {
                    users.performItemClick(null, i, i);
                }
            }
            // The chooser's OK is looked up again on the latest popup.
            popup().findViewById(R.id.ok).performClick();
            AppHarness.setField(compose, "Subject", "Ladder");
            AppHarness.setField(compose, "Text", "Can I borrow your ladder?");
            compose.findViewById(R.id.send).performClick();
            // Sending goes through the back office, so the test polls its records for a message to
            // T200.
            AppHarness.waitFor("FSR_MESG to T200", () -> sent(app, "T200"));

            AppHarness.tapRootMenu(compose, "Log off");
            Dialog logout = ShadowDialog.getLatestDialog();
            logout.findViewById(R.id.yes).performClick();
            AppHarness.idle();
            // Log off starts the login screen from compose, and that intent is started by hand so
            // T200 can log on.
            Intent next = shadowOf(compose).getNextStartedActivity();
            Activity other = app.logIn((LoginActivity) AppHarness.start(next), "T200", "pass200");
            Activity theirs = inbox(other);
            AppHarness.tapRow(theirs, "Ladder");
            Activity view = AppHarness.follow(theirs);
            // The screen text doubles as the failure message, so a failed check shows what was on
            // screen.
            assertTrue(AppHarness.screenText(view), AppHarness.screenText(view).contains("T100"));
            view.findViewById(R.id.reply).performClick();
            Activity reply = AppHarness.follow(view);
            // The reply screen must start with the subject prefixed RE:.
            assertTrue(AppHarness.screenText(reply), AppHarness.screenText(reply).contains("RE: Ladder"));
            reply.findViewById(R.id.send).performClick();
            AppHarness.waitFor("the reply to T100", () -> sent(app, "T100"));
        } finally {
            app.stop();
        }
    }

    /**
     * Taps the Messages breadcrumb on the given screen and returns the screen that the tap
     * started.
     */
    private static Activity inbox(Activity jobs) {
        AppHarness.tapBreadcrumb(jobs, "Messages");
        return AppHarness.follow(jobs);
    }

    /**
     * Scans every record the back office received; r[0] holds the record type and r[1] the
     * recipient, and the result is true as soon as one FSR_MESG matches.
     */
    private static boolean sent(AppHarness app, String to) {
        return app.backOffice.getState().getRecords().stream().anyMatch(r -> r[0].equals("FSR_MESG") && r[1].equals(to));
    }

    /**
     * Returns the content view of the most recent popup window that the application shadow
     * tracked.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
