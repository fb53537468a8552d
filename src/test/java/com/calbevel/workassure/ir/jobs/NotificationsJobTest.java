/*
 * Sends a new job and a manual message from the back office while the job list is open. The job
 * must appear in the list, and the status bar notification with id 0 must count three unread
 * messages. A broadcast must carry ringtone01, and the intent behind the notification must open
 * MessageViewActivity showing the subject.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.ui.activities.MessageViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Work and messages that arrive in the background: the job list reloads, the status bar counts the message and rings, tapping it opens the message. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {
    @Test
    public void newJobAndMessageInTheBackground() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            Map<String, String> job = new HashMap<>();
            job.put("WorkOrderID", "W1098");
            job.put("JobID", "1098");
            app.backOffice.getState().dispatchJob("W1002", job);
            AppHarness.waitFor("the new job in the list", () -> AppHarness.screenText(jobs).contains("1098"));

            Map<String, String> message = new HashMap<>();
            message.put("LoginID", "T100");
            message.put("FromLoginID", "T200");
            message.put("MsgSubject", "Van keys");
            message.put("MsgText", "Your van keys are at the front desk.");
            message.put("MessageClass", "Manual-Hi");
            // The message is dated today at 23:59:00, the last minute of the day.
            message.put("MsgDateTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 23:59:00");
            app.backOffice.getState().dispatchMessage(message);
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // The count of 3 is the two messages already waiting after login plus this one.
            AppHarness.waitFor("3 unread in the status bar", () -> shadowOf(manager).getNotification(0) != null
                    && "3 messages to read".equals(String.valueOf(shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE))));
            // The ring is checked through the broadcasts the application sent, looking for a
            // ringtone extra of ringtone01.
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(i -> "ringtone01".equals(i.getStringExtra("ringtone"))));

            // The notification's pending intent is unwrapped to the intent it holds, which is then
            // started directly, as a tap would start it.
            Intent tap = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
            Activity view = AppHarness.start(tap);
            assertEquals(MessageViewActivity.class, view.getClass());
            assertTrue(AppHarness.screenText(view), AppHarness.screenText(view).contains("Van keys"));
        } finally {
            app.stop();
        }
    }
}
