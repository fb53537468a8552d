package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbevel.workassure.ir.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On job 1003 the technician asks for the account's transfer list (REQUEST_TRANSFER_LIST);
 * the back office's answer fills the list and offers the transfer; once transferred (EQUIPMENT_TRANSFER_RESPONSE)
 * the box is among the job's equipment.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipmentTransferJobTest {
    @Test
    public void requestTransferList() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            AppHarness.tapRow(jobs, "1003");
            Activity transfer = AppHarness.navigate(AppHarness.follow(jobs), "Equipment", "Transfer");
            AppHarness.menu(transfer, "Request equipment");
            AppHarness.waitFor("the transfer list", () -> { EquipmentJobTest.back(transfer); return AppHarness.row(transfer, "STB-55555") != null; });
            assertTrue(InventoryJobTest.received(app, "REQUEST_TRANSFER_LIST"));
            AppHarness.menu(transfer, "Transfer equipment");
            AppHarness.waitFor("REQUEST_EQUIPMENT_TRANSFER", () -> InventoryJobTest.received(app, "REQUEST_EQUIPMENT_TRANSFER"));
            Activity equipment = AppHarness.navigate(transfer, "Equipment list");
            AppHarness.waitFor("the transferred box on the job", () -> { EquipmentJobTest.back(equipment); return AppHarness.row(equipment, "STB-55555") != null; });
        } finally {
            app.stop();
        }
    }
}
