/*
 * Checks that the inventory screen gets the truck stock from the back office and that a one-column
 * filter narrows it. The test waits for both items and confirms that the subscription record
 * reached the back office. It then picks Cable modem on the filter screen, hands the filter's
 * result back to the inventory by hand, and expects only the modem to remain.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The truck stock (sent by the back office after SUBSCRIBE_INVENTORY) filtered on the
 * filter screen by one column, equipment type.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryJobTest {
    @Test
    public void filterByType() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity inventory = AppHarness.navigate(app.logIn(app.launch(), "T100", "pass100"), "Overview", "Inventory");
            // The stock arrives after the screen opens, so the rows are polled before any
            // assertion is made.
            AppHarness.waitFor("the truck stock", () -> AppHarness.row(inventory, "MDM-70001") != null);
            assertNotNull(AppHarness.row(inventory, "STB-90001"));
            assertTrue(received(app, "SUBSCRIBE_INVENTORY"));

            inventory.findViewById(R.id.filter).performClick();
            // The intent is peeked, not consumed, so follow can still open the filter, and the
            // same intent is needed to route the result back.
            Intent filterIntent = shadowOf(inventory).peekNextStartedActivityForResult().intent;
            Activity filter = AppHarness.follow(inventory);
            AppHarness.tapRow(filter, "Cable modem");
            assertTrue(AppHarness.screenText(filter).contains("Filter (1)"));
            filter.findViewById(R.id.apply).performClick();
            assertTrue(filter.isFinishing());

            ShadowActivity result = shadowOf(filter);
            // The finished filter's result code and data are delivered to the inventory screen
            // explicitly, as Robolectric's receiveResult requires.
            shadowOf(inventory).receiveResult(filterIntent, result.getResultCode(), result.getResultIntent());
            EquipmentJobTest.back(inventory);
            assertNotNull(AppHarness.row(inventory, "MDM-70001"));
            assertNull(AppHarness.row(inventory, "STB-90001"));
        } finally {
            app.stop();
        }
    }

    static boolean received(AppHarness app, String transaction) {
        // True when any record held by the back office state has the given transaction name as its
        // first field.
        return app.backOffice.getState().getRecords().stream().anyMatch(r -> r[0].equals(transaction));
    }
}
