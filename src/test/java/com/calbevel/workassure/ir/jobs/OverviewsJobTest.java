package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbevel.workassure.ir.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The overviews count today's dispatched jobs by status (with their points) and sum the
 * money collected by payment category (W1003 comes with a check of 45.00).
 */
@RunWith(RobolectricTestRunner.class)
public class OverviewsJobTest {
    @Test
    public void jobStatusSummaryAndMoneyCollected() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.waitFor("the jobs in the list", () -> AppHarness.screenText(jobs).contains("1001 Lopez"));
        Activity summary = AppHarness.navigate(jobs, "Overview");
        String shown = AppHarness.screenText(summary);
        assertTrue(shown, shown.contains("In progress 3") && shown.contains("Job points: 26") && shown.contains("Complete 0"));

        Activity money = AppHarness.navigate(summary, "Money collected");
        shown = AppHarness.screenText(money);
        assertTrue(shown, shown.contains("Cash $0.00") && shown.contains("Check $45.00"));
        app.stop();
    }
}
