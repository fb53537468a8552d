package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Spinner;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.views.BoxHitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Box hit: logged on to a truck, the technician hits the customer's set-top box with a
 * hit type; HIT_REQUEST goes out and the back office's HIT_RESPONSE comes back as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxHitJobTest {
    @Test
    public void boxHitAnswered() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            AppHarness.tapRootMenu(jobs, "Truck status");
            TruckStatusJobTest.logOnToTruck(ShadowDialog.getLatestDialog());

            AppHarness.tapRow(jobs, "1002");
            Activity equipment = AppHarness.navigate(AppHarness.follow(jobs), "Equipment");
            AppHarness.waitFor("the job's equipment", () -> AppHarness.row(equipment, "STB-11111") != null);
            AppHarness.contextMenu(equipment, "STB-11111", "Box hit");
            Dialog hit = ShadowDialog.getLatestDialog();
            assertTrue(hit instanceof BoxHitDialog && hit.isShowing());
            TruckStatusJobTest.select((Spinner) hit.findViewById(R.id.hittype), "HitType", "AUTH");
            hit.findViewById(R.id.yes).performClick();
            AppHarness.idle();
            assertFalse(hit.isShowing());

            Activity notifications = AppHarness.navigate(equipment, "Messages", "Notifications");
            AppHarness.waitFor("the hit answer", () -> AppHarness.screenText(
                    AppHarness.navigate(notifications, "Notifications")).contains("Job 1002: equipment hit sent"));
            // One request, the dialog's (the list does not also send the action itself).
            assertEquals(1, app.backOffice.getState().getRecords().stream().filter(r -> r[0].equals("HIT_REQUEST")).count());
        } finally {
            app.stop();
        }
    }
}
