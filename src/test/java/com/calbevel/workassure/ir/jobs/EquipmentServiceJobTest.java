/*
 * Opens the Outlets screen of job 1002 and waits for its rows. It then checks for outlet dividers
 * of the form outlet number, dash, equipment ID, and for the service rows under them.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.calbevel.workassure.ir.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The equipment/service summary of job 1002, grouped under "outlet - equipment" dividers.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipmentServiceJobTest {
    @Test
    public void summaryByOutlet() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            AppHarness.tapRow(jobs, "1002");
            Activity summary = AppHarness.navigate(AppHarness.follow(jobs), "Outlets");
            // The summary can fill after the screen opens, so the test polls for one row before
            // checking the rest.
            AppHarness.waitFor("the summary", () -> AppHarness.row(summary, "Basic TV") != null);
            // Outlet 1 carries box STB-11111, and outlet 2 carries modem MDM-22222.
            assertNotNull(AppHarness.row(summary, "1 - STB-11111"));
            assertNotNull(AppHarness.row(summary, "2 - MDM-22222"));
            assertNotNull(AppHarness.row(summary, "Internet 100"));
        } finally {
            app.stop();
        }
    }
}
