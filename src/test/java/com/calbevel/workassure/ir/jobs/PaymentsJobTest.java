/*
 * Walks a payment through its life on the job tapped as 1001. A cash payment is refused until it
 * has an amount, then edited and deleted after confirmation. A credit card payment is then refused
 * until it has a holder name. Each save is followed by idle before the result is checked. After
 * each save the Payments list is navigated to again, so the amounts are read as the list shows
 * them. The card payment is finally checked in the Money collected overview.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Spinner;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 25 and 26: a cash payment is added (refused without its required amount), edited and removed
 * on the current job; a card payment is refused without its holder, then saved and collected.
 */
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
        // With only the type set, the save brings up a dialog naming the required fields, and the
        // edit screen stays open.
        AppHarness.idle();
        Dialog refusal = ShadowDialog.getLatestDialog();
        String rules = AppHarness.dialogText(refusal);
        assertTrue(rules, rules.contains("Fields required."));
        refusal.dismiss();
        AppHarness.setField(edit, "Payment amount", "20");
        edit.findViewById(R.id.save).performClick();
        AppHarness.idle();
        // An amount of 20 lets the save through, seen as the edit screen finishing; the list then
        // shows it as Cash $20.00.
        assertTrue(edit.isFinishing());

        payments = AppHarness.navigate(payments, "Payments");
        assertTrue(AppHarness.screenText(payments).contains("Cash $20.00"));
        AppHarness.contextMenu(payments, "Cash", "Edit");
        // Editing opens the same edit screen from the row's context menu; changing the amount to
        // 25 shows as Cash $25.00 after the save.
        edit = AppHarness.follow(payments);
        AppHarness.setField(edit, "Payment amount", "25");
        edit.findViewById(R.id.save).performClick();
        AppHarness.idle();

        payments = AppHarness.navigate(payments, "Payments");
        assertTrue(AppHarness.screenText(payments).contains("Cash $25.00"));
        AppHarness.contextMenu(payments, "Cash", "Delete");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.dialogText(confirm).contains("Delete this item?"));
        // Yes on the delete confirmation removes the row, so no Cash text remains on the payments
        // screen.
        confirm.findViewById(R.id.yes).performClick();
        AppHarness.idle();
        assertFalse(AppHarness.screenText(payments).contains("Cash"));

        // A card takes its ID number, expiry and holder; without the holder it is refused.
        AppHarness.menu(payments, "Add");
        edit = AppHarness.follow(payments);
        AppHarness.setField(edit, "Payment type", "Credit card");
        AppHarness.setField(edit, "Payment amount", "61.40");
        AppHarness.setField(edit, "Payment id number", "4111");
        // The year spinner lives inside the Expiration row and is found through that row.
        Spinner year = (Spinner) AppHarness.row(edit, "Expiration").findViewById(R.id.year);
        year.setSelection(2);
        // The listener is called directly with position 2 as well as setSelection, so the edit
        // screen's own selection handling runs for that year.
        year.getOnItemSelectedListener().onItemSelected(year, null, 2, 2);
        edit.findViewById(R.id.save).performClick();
        AppHarness.idle();
        refusal = ShadowDialog.getLatestDialog();
        // With amount, ID number and expiry filled in, only the holder name is missing, and that
        // is the rule the refusal names.
        assertTrue(AppHarness.dialogText(refusal).contains("Payment card holder name req."));
        refusal.dismiss();
        AppHarness.setField(edit, "Payment card holder", "John Baker");
        edit.findViewById(R.id.save).performClick();
        AppHarness.idle();
        assertTrue(edit.isFinishing());
        // navigate takes Overview, then Money collected, from the payments screen; 61.40 is shown
        // as Credit card $61.40.
        String shown = AppHarness.screenText(AppHarness.navigate(payments, "Overview", "Money collected"));
        assertTrue(shown, shown.contains("Credit card $61.40"));
        app.stop();
    }
}
