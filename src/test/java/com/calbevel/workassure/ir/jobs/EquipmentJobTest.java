package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.widget.EditText;
import android.widget.Spinner;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.views.BoxHitDialog;
import com.calbevel.workassure.ir.ui.views.ReturnReasonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * On job 1002 the technician adds a set-top box from the truck stock and removes the
 * customer's modem, giving the return reason the app asks for; the customer's box keeps its hit
 * actions after the back office answers.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipmentJobTest {
    @Test
    public void addAndReturnWithReason() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            AppHarness.tapRow(jobs, "1002");
            Activity equipment = AppHarness.navigate(AppHarness.follow(jobs), "Equipment");
            AppHarness.waitFor("the job's equipment", () -> AppHarness.row(equipment, "MDM-22222") != null);

            AppHarness.menu(equipment, "Add");
            Activity add = AppHarness.follow(equipment);
            AppHarness.setField(add, "Equipment type", "Set-top box");
            AppHarness.tapRow(add, "Equipment ID");
            ((EditText) AppHarness.row(add, "Equipment ID").findViewById(R.id.edit)).setText("STB-90001");
            AppHarness.setField(add, "Outlet", "1");
            add.findViewById(R.id.save).performClick();
            assertTrue(add.isFinishing());
            back(equipment);
            assertNotNull(AppHarness.row(equipment, "STB-90001"));

            // Delete (confirmed) is refused until a return reason is given: Fix opens the reasons.
            AppHarness.contextMenu(equipment, "MDM-22222", "Delete");
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
            AppHarness.idle();
            Dialog rules = ShadowDialog.getLatestDialog();
            assertTrue(AppHarness.dialogText(rules).contains("Equip return reason req."));
            rules.findViewById(R.id.button).performClick();
            AppHarness.idle();
            Dialog reason = ShadowDialog.getLatestDialog();
            assertTrue(reason instanceof ReturnReasonDialog && reason.isShowing());
            TruckStatusJobTest.select((Spinner) reason.findViewById(R.id.reason), "Reason", "DEF");
            reason.findViewById(R.id.ok).performClick();
            AppHarness.idle();
            assertNull(AppHarness.row(equipment, "MDM-22222"));
            assertNotNull(AppHarness.row(equipment, "STB-11111"));

            // Update asks in words; once the back office's answer refreshes the list, the
            // customer's box still offers its hits (flag and subtype come from the back office).
            AppHarness.menu(equipment, "Update");
            assertTrue(AppHarness.dialogText(ShadowDialog.getLatestDialog()).contains("Send the changes to the back office?"));
            ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
            AppHarness.jobStatus(equipment, "EN");
            AppHarness.waitFor("the answer merged", () -> "0".equals(((Lookup) BusinessLogic.getInstance().getCurrentWorkOrder()).getValue("EquipmentOrTaskUpdatePending")));
            AppHarness.contextMenu(equipment, "STB-11111", "Complex box hit");
            AppHarness.contextMenu(equipment, "STB-11111", "Box hit");
            assertTrue(ShadowDialog.getLatestDialog() instanceof BoxHitDialog);
        } finally {
            app.stop();
        }
    }

    /** The screen comes to the front again after the one it started closed. */
    static void back(Activity activity) {
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        AppHarness.idle();
    }
}
