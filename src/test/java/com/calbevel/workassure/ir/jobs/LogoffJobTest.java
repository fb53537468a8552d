/*
 * Logs in, waits for the unread-messages notification, and logs on to the truck so that the time
 * card is punched in. It then logs off with punch-out and sync-first ticked and answers the
 * continue question. It checks that the next screen is the login screen, that the notification
 * title drops to zero, that SYNC_REQUEST was recorded before FSR_LOGOFF, and that TimeCardLogon is
 * back to 0. Logging in again must land on the job list and give a second LOGON_REQUEST.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.activities.LoginActivity;
import com.calbevel.workassure.ir.ui.activities.PendingJobsActivity;
import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;
import com.calbevel.workassure.ir.ui.views.LogoutDialog;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * After a truck logon, root menu Log off with "synchronize first" and punch out:
 * SYNC_REQUEST, then the continue question, then FSR_LOGOFF with the punch-out, notifications
 * cleared and back to the login screen; then log on again.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoffJobTest {
    @Test
    public void logOffAfterSyncAndLogOnAgain() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // The login brings two unread messages, and the count is checked again after log off.
            AppHarness.waitFor("the unread messages notification", () -> title(notifications).equals("2 messages to read"));

            AppHarness.tapRootMenu(jobs, "Truck status");
            // Uses the truck-status test's helper on the dialog the menu just opened.
            TruckStatusJobTest.logOnToTruck(ShadowDialog.getLatestDialog());
            assertEquals("1", app.backOffice.getState().getUserValue("T100", "TimeCardLogon"));

            AppHarness.tapRootMenu(jobs, "Log off");
            Dialog logout = ShadowDialog.getLatestDialog();
            assertTrue(logout instanceof LogoutDialog && logout.isShowing());
            // the truck logon punched the time card in: log off offers to punch out
            ((CheckBox) logout.findViewById(R.id.punch_out)).setChecked(true);
            ((CheckBox) logout.findViewById(R.id.sync_first)).setChecked(true);
            logout.findViewById(R.id.yes).performClick();
            AppHarness.waitFor("the continue question", () -> ShadowDialog.getLatestDialog() instanceof ConfirmationDialog);
            Dialog question = ShadowDialog.getLatestDialog();
            assertEquals("Continue log off?", ((TextView) question.findViewById(R.id.lbl)).getText().toString());
            question.findViewById(R.id.yes).performClick();
            // Runs the queued work of the log off so the next started activity and the
            // notification have settled.
            AppHarness.idle();

            Intent next = shadowOf(jobs).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("0 messages to read", title(notifications));
            // FSR_LOGOFF can reach the back office after the screen has changed, so the record
            // list is polled before it is read.
            AppHarness.waitFor("FSR_LOGOFF", () -> names(app).contains("FSR_LOGOFF"));
            List<String> sent = names(app);
            // Compares first occurrences, so the first sync request must come before the first
            // log-off record.
            assertTrue(sent.indexOf("SYNC_REQUEST") < sent.indexOf("FSR_LOGOFF"));
            assertEquals("0", app.backOffice.getState().getUserValue("T100", "TimeCardLogon"));

            Activity again = app.logIn((LoginActivity) AppHarness.start(next), "T100", "pass100");
            assertEquals(PendingJobsActivity.class, again.getClass());
            // Counting LOGON_REQUEST records gives 2: one from the first login and one from this
            // one.
            assertEquals(2, names(app).stream().filter("LOGON_REQUEST"::equals).count());
        } finally {
            app.stop();
        }
    }

    private static String title(NotificationManager notifications) {
        // Returns an empty string when no notification with id 0 is posted, so the wait above can
        // poll before the notification exists.
        Notification shown = shadowOf(notifications).getNotification(0);
        return shown == null ? "" : String.valueOf(shadowOf(shown).getContentTitle());
    }

    private static List<String> names(AppHarness app) {
        // Takes the first field of each back office record as its transaction name, in record
        // order.
        return app.backOffice.getState().getRecords().stream().map(r -> r[0]).collect(Collectors.toList());
    }
}
