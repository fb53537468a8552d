package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 25: a payment is added (refused without its required amount), edited and removed on the current job. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsJobTest {
    @Test
    public void addEditRemovePayment() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapRow(jobs, "1001");
        Activity payments = AppHarness.navigate(AppHarness.follow(jobs), "Payments");
        AppHarness.menu(payments, "Add");
        Activity edit = AppHarness.follow(payments);
        AppHarness.setField(edit, "Payment type", "Cash");
        edit.findViewById(R.id.save).performClick();
        AppHarness.idle();
        Dialog refusal = ShadowDialog.getLatestDialog();
        String rules = AppHarness.dialogText(refusal);
        assertTrue(rules, rules.contains("Fields required."));
        refusal.dismiss();
        AppHarness.setField(edit, "Payment amount", "20");
        edit.findViewById(R.id.save).performClick();
        AppHarness.idle();
        assertTrue(edit.isFinishing());

        payments = AppHarness.navigate(payments, "Payments");
        assertTrue(AppHarness.screenText(payments).contains("Cash $20.00"));
        AppHarness.contextMenu(payments, "Cash", "Edit");
        edit = AppHarness.follow(payments);
        AppHarness.setField(edit, "Payment amount", "25");
        edit.findViewById(R.id.save).performClick();
        AppHarness.idle();

        payments = AppHarness.navigate(payments, "Payments");
        assertTrue(AppHarness.screenText(payments).contains("Cash $25.00"));
        AppHarness.contextMenu(payments, "Cash", "Delete");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.dialogText(confirm).contains("Delete this item?"));
        confirm.findViewById(R.id.yes).performClick();
        AppHarness.idle();
        assertFalse(AppHarness.screenText(payments).contains("Cash"));
        app.stop();
    }
}
