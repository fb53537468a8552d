/*
 * Opens Other jobs from the job list breadcrumb and checks that it is the same
 * PendingJobsActivity, started with ScreenId ScreenInactiveJob. It then picks Synchronize from the
 * root menu and waits until the back office records a SYNC_REQUEST.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.ui.activities.PendingJobsActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the job list, the breadcrumb opens the sibling screen; the W menu starts a synchronisation. */
@RunWith(RobolectricTestRunner.class)
public class NavigateJobTest {
    @Test
    public void breadcrumbAndRootMenu() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapBreadcrumb(jobs, "Other jobs");
        Activity other = AppHarness.follow(jobs);
        assertEquals(PendingJobsActivity.class, other.getClass());
        // One activity class serves both lists, and the ScreenId extra is what tells them apart.
        assertEquals("ScreenInactiveJob", other.getIntent().getStringExtra("ScreenId"));
        assertTrue(AppHarness.screenText(other), AppHarness.screenText(other).contains("Other jobs"));
        AppHarness.tapRootMenu(other, "Synchronize");
        // Matches the name in any field of a record, not only the first.
        AppHarness.waitFor("SYNC_REQUEST at the back office", () -> app.backOffice.getState().getRecords().stream()
                .anyMatch(r -> Arrays.asList(r).contains("SYNC_REQUEST")));
        app.stop();
    }
}
