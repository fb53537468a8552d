/*
 * Opens the inbox through the Messages breadcrumb and checks that two messages are listed. It
 * opens Route change and waits for the back office to receive MSG_STATUS_CHANGE. It then selects
 * all, deletes, and checks that both messages are gone before moving on to Announcements.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbevel.workassure.ir.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The inbox lists the messages; reading one reports it read; select all + delete empties the inbox; announcements show. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {
    @Test
    public void readDeleteAndAnnouncements() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            AppHarness.tapBreadcrumb(jobs, "Messages");
            Activity inbox = AppHarness.follow(jobs);
            assertTrue(AppHarness.screenText(inbox), AppHarness.screenText(inbox).contains("Spare splitters"));
            AppHarness.tapRow(inbox, "Route change");
            Activity view = AppHarness.follow(inbox);
            assertTrue(AppHarness.screenText(view).contains("#DISPATCH"));
            // The read status is sent in the background, so the back office records are polled for
            // it.
            AppHarness.waitFor("MSG_STATUS_CHANGE", () -> app.backOffice.getState().getRecords().stream().anyMatch(r -> r[0].equals("MSG_STATUS_CHANGE")));

            // The menu actions run on the inbox, not on the opened message screen.
            AppHarness.menu(inbox, "Select all");
            AppHarness.menu(inbox, "Delete");
            assertFalse(AppHarness.screenText(inbox), AppHarness.screenText(inbox).contains("Spare splitters"));
            assertFalse(AppHarness.screenText(inbox).contains("Route change"));

            // The breadcrumb on the emptied inbox leads to the sibling Announcements screen.
            AppHarness.tapBreadcrumb(inbox, "Announcements");
            Activity announcements = AppHarness.follow(inbox);
            assertTrue(AppHarness.screenText(announcements), AppHarness.screenText(announcements).contains("Safety week"));
        } finally {
            app.stop();
        }
    }
}
