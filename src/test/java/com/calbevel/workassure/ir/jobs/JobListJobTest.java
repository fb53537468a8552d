package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.ui.activities.JobDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The job list fills as the jobs arrive; tapping one makes it the current job and opens it. */
@RunWith(RobolectricTestRunner.class)
public class JobListJobTest {
    @Test
    public void chosenJobBecomesCurrent() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        // The jobs arrive (NEW_JOB) after the list opens: it refreshes on the WorkOrderMessage broadcast
        AppHarness.waitFor("the jobs in the list", () -> AppHarness.screenText(jobs).contains("1001 Lopez"));
        assertTrue(AppHarness.screenText(jobs).contains("1002 Baker"));
        AppHarness.tapRow(jobs, "1002");
        Activity job = AppHarness.follow(jobs);
        assertEquals(JobDetailsActivity.class, job.getClass());
        assertTrue(AppHarness.screenText(job), AppHarness.screenText(job).contains("W1002"));
        app.stop();
    }
}
