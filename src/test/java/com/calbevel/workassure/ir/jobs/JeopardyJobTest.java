/*
 * Dispatches two extra jobs for today from the back office: one with an empty time slot and one
 * whose slot ends at the current minute. It then advances the main looper past a minute so the
 * app's periodic check runs. It expects the missed-time notification with id 1, a matching line on
 * the Notifications screen, and that line hidden once the work-order filter box is ticked.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A job of today whose time slot has ended raises the missed-time notification at the next minute's pass. */
@RunWith(RobolectricTestRunner.class)
public class JeopardyJobTest {
    @Test
    public void jobPastItsSlotRaisesMissedTimeNotification() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            // a job of today without a time slot is passed over
            Map<String, String> unslotted = new HashMap<>();
            unslotted.put("WorkOrderID", "W1098");
            unslotted.put("JobID", "1098");
            unslotted.put("TimeSlot", "");
            app.backOffice.getState().dispatchJob("W1001", unslotted);
            Map<String, String> late = new HashMap<>();
            late.put("WorkOrderID", "W1099");
            late.put("JobID", "1099");
            late.put("StartTime", "00:00");
            // The slot runs from midnight to now formatted as HH:mm, so at 14:05 it reads
            // 00:00-14:05, and it has ended as soon as the clock passes that minute.
            late.put("TimeSlot", "00:00-" + new SimpleDateFormat("HH:mm").format(new Date()));
            app.backOffice.getState().dispatchJob("W1001", late);
            // Waiting for 1099 in the list makes sure the late job is on the device before the
            // clock is moved on.
            AppHarness.waitFor("the new job in the list", () -> AppHarness.screenText(jobs).contains("1099"));

            // Idling the main looper for 61 seconds runs any work posted up to that far ahead,
            // which covers the next minute's pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // The missed-time notification has id 1, while the unread-messages notification in the
            // other tests has id 0.
            Notification missed = shadowOf(manager).getNotification(1);
            assertEquals("You missed the time frame for a job", missed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

            AppHarness.tapBreadcrumb(jobs, "Messages");
            Activity inbox = AppHarness.follow(jobs);
            AppHarness.tapBreadcrumb(inbox, "Notifications");
            Activity notifications = AppHarness.follow(inbox);
            assertTrue(AppHarness.screenText(notifications), AppHarness.screenText(notifications).contains("Job 1099 missed its time frame"));
            ((CheckBox) notifications.findViewById(R.id.workorder_filter)).setChecked(true);
            // Lets the list apply the checkbox change before its text is read again.
            AppHarness.idle();
            assertFalse(AppHarness.screenText(notifications), AppHarness.screenText(notifications).contains("Job 1099"));
        } finally {
            app.stop();
        }
    }
}
