/*
 * Opens the inventory reconciliation screen directly with an intent, enters two equipment IDs by
 * hand and taps Done. The first Done leaves the screen open behind a rules dialog, and no
 * INVENTORY_RECONCILE reaches the back office. That dialog's button opens the truck status dialog,
 * where the helper shared with TruckStatusJobTest logs on to a truck. The second Done then closes
 * the screen, and the transaction is awaited at the back office.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.views.TruckStatusDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The technician types the equipment found on the truck and taps Done. The first try is
 * refused until the technician is logged on to a truck (Fix opens the truck status); then
 * INVENTORY_RECONCILE goes out and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconciliationJobTest {
    @Test
    public void reconcileAfterTruckLogon() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            app.logIn(app.launch(), "T100", "pass100");
            Activity reconcile = AppHarness.start(new Intent("com.calbevel.workassure.ir.SHOW_RECONCILIATION")
                    .putExtra("ScreenId", "ScreenInventoryReconcile"));
            // Each ID is typed into the same field and added in turn, so both are listed before
            // Done.
            for (String id : new String[] {"STB-90001", "XYZ-1"}) {
                ((EditText) reconcile.findViewById(R.id.manual_edit)).setText(id);
                reconcile.findViewById(R.id.add).performClick();
            }
            reconcile.findViewById(R.id.done).performClick();
            AppHarness.idle();
            Dialog rules = ShadowDialog.getLatestDialog();
            // A showing dialog together with a screen that is not finishing marks the refusal.
            assertTrue(rules.isShowing() && !reconcile.isFinishing());
            assertFalse(InventoryJobTest.received(app, "INVENTORY_RECONCILE"));

            // The rules dialog's button leads to the truck status dialog, which must be the latest
            // dialog when logOnToTruck gets it.
            rules.findViewById(R.id.button).performClick();
            AppHarness.idle();
            Dialog truck = ShadowDialog.getLatestDialog();
            assertTrue(truck instanceof TruckStatusDialog);
            TruckStatusJobTest.logOnToTruck(truck);

            reconcile.findViewById(R.id.done).performClick();
            AppHarness.idle();
            assertTrue(reconcile.isFinishing());
            // The transaction reaches the back office after the screen has closed, so it is polled
            // for rather than checked at once.
            AppHarness.waitFor("INVENTORY_RECONCILE", () -> InventoryJobTest.received(app, "INVENTORY_RECONCILE"));
        } finally {
            app.stop();
        }
    }
}
