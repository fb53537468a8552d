/*
 * Logs on, opens the calls list of the customer's job and checks an ETA entry. It then logs a
 * manual call, which is refused until the comments are filled in. The back office must record
 * LOG_MANUAL_CALL for T100 and W1002, and the IVR info screen must show the customer.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The current job's call history; Log manual call (contact prefilled; refused without
 * comments) sends LOG_MANUAL_CALL; its IVR info shows the customer.
 */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryJobTest {
    @Test
    public void logManualCallAndShowIvrInfo() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            AppHarness.tapRow(jobs, "Baker");
            Activity calls = AppHarness.navigate(AppHarness.follow(jobs), "Calls");
            // The screen text is the assertion message, so a failure shows what was on screen.
            assertTrue(AppHarness.screenText(calls), AppHarness.screenText(calls).contains("2026-01-01 09:15:00 ETA"));

            AppHarness.menu(calls, "Log manual call");
            Activity entry = AppHarness.follow(calls);
            // The contact is filled in from the job, one field per line.
            assertTrue(AppHarness.screenText(entry), AppHarness.screenText(entry).contains("Contact\nJohn Baker"));
            AppHarness.setField(entry, "Call type", "Manual call");
            AppHarness.setField(entry, "Call result", "No answer");
            AppHarness.setField(entry, "Phone called", "555-0102");
            // The first save runs without comments and must be refused.
            entry.findViewById(R.id.save).performClick();
            AppHarness.idle();
            Dialog refused = ShadowDialog.getLatestDialog();
            assertTrue(refused.isShowing() && AppHarness.dialogText(refused).contains("Fields required."));
            refused.dismiss();
            AppHarness.setField(entry, "Ivr comments", "Left a voice message");
            entry.findViewById(R.id.save).performClick();
            // Sending is asynchronous, so the test polls for a record that matches name,
            // technician and work order.
            AppHarness.waitFor("LOG_MANUAL_CALL", () -> app.backOffice.getState().getRecords().stream()
                    .anyMatch(r -> Arrays.equals(r, new String[] {"LOG_MANUAL_CALL", "T100", "W1002"})));

            // The IVR info opens from the entry screen's menu.
            AppHarness.menu(entry, "Ivr cust info");
            String info = AppHarness.screenText(AppHarness.follow(entry));
            assertTrue(info, info.contains("John") && info.contains("Baker"));
        } finally {
            app.stop();
        }
    }
}
