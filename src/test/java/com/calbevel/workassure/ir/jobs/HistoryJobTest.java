/*
 * Drives the app end to end under Robolectric against a back office started in the same test. It
 * logs in as T100, opens the History of job 1002 and then the visit of 2025-11-20, and checks that
 * the codes screen shows the previous visit's code.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbevel.workassure.ir.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The previous visits at the customer of job 1002; a visit opens its codes (the visit's packed ProcessingCodes).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {
    @Test
    public void previousVisit() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            AppHarness.tapRow(jobs, "1002");
            Activity history = AppHarness.navigate(AppHarness.follow(jobs), "History");
            AppHarness.tapRow(history, "2025-11-20 Trouble call");
            Activity codes = AppHarness.follow(history);
            assertTrue(AppHarness.screenText(codes).contains("Previous visit code"));
            // The screen text is passed as the failure message, so a missing No signal row reports
            // what was actually shown.
            assertTrue(AppHarness.screenText(codes), AppHarness.row(codes, "No signal") != null);
        } finally {
            app.stop();
        }
    }
}
