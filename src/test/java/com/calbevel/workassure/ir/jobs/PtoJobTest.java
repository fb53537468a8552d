/*
 * Runs a time-off request through the PTO screen reached by Schedule, then Time off.
 * requestTomorrow opens the request dialog and fills in a one-day request starting tomorrow.
 * pickReason sets the reason spinner by its lookup Code. assertRefused checks the business rules
 * dialog left by a refused action and dismisses it. These helpers serve the first request, refused
 * without a reason and approved once VAC is chosen, and a second request for the same day, refused
 * as a duplicate. At the end the back office must hold exactly one PTO_SUBMIT and then one
 * PTO_STATUS_CHANGE.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.views.BusinessRulesDialog;
import com.calbevel.workassure.ir.ui.views.PtoRequestDialog;
import com.calbevel.workassure.ir.ui.views.PtoWithdrawDialog;

import java.util.Calendar;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Time off: a day off is refused while no reason is picked, then requested and approved by
 * the back office; the same day again is refused as a duplicate; then the request is withdrawn.
 */
@RunWith(RobolectricTestRunner.class)
public class PtoJobTest {
    @Test
    public void requestDayOffThenWithdrawIt() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity pto = AppHarness.navigate(app.logIn(app.launch(), "T100", "pass100"), "Schedule", "Time off");

            Dialog dialog = requestTomorrow(pto);
            dialog.findViewById(R.id.apply).performClick();
            assertRefused("PTO reason is required");
            pickReason(dialog, "VAC");
            dialog.findViewById(R.id.apply).performClick();
            // After the submit is confirmed, the approval comes back from the back office later,
            // so its status text is polled for.
            AppHarness.answerYes();
            AppHarness.waitFor("the approved request", () -> AppHarness.screenText(pto).contains("Approved"));

            // The second request has a different reason but the same start day, and it is still
            // refused as a duplicate.
            Dialog again = requestTomorrow(pto);
            pickReason(again, "SICK");
            again.findViewById(R.id.apply).performClick();
            AppHarness.answerYes();
            assertRefused("Dup pto day req.");
            // The refused request dialog stays open after its rules dialog is gone and has to be
            // dismissed by hand.
            again.dismiss();

            // The withdrawal is started from the context menu of the row showing Approved, and it
            // takes a comment before OK.
            AppHarness.contextMenu(pto, "Approved", "Withdraw pto");
            Dialog withdraw = ShadowDialog.getLatestDialog();
            assertTrue(withdraw instanceof PtoWithdrawDialog && withdraw.isShowing());
            ((EditText) withdraw.findViewById(R.id.comment)).setText("Plans changed");
            withdraw.findViewById(R.id.ok).performClick();
            AppHarness.answerYes();
            AppHarness.waitFor("the withdrawn request", () -> AppHarness.screenText(pto).contains("Withdrawn"));

            // Only record names starting with PTO are joined, in the order they arrived; the
            // refused duplicate adds none, so the string is the submit followed by the
            // withdrawal's status change.
            assertEquals("PTO_SUBMIT,PTO_STATUS_CHANGE", app.backOffice.getState().getRecords().stream()
                    .map(r -> r[0]).filter(n -> n.startsWith("PTO")).collect(Collectors.joining(",")));
        } finally {
            app.stop();
        }
    }

    /** Opens Request PTO and fills a one-day request for tomorrow, without a reason. */
    private static Dialog requestTomorrow(Activity pto) {
        AppHarness.menu(pto, "Request pto");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PtoRequestDialog && dialog.isShowing());
        // The start date is set through the picker dialog that the field opens, not typed.
        dialog.findViewById(R.id.starting_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls over month and year, so on 31 December tomorrow becomes 1 January of
        // the next year.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) picker.findViewById(R.id.picker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.ok).performClick();
        AppHarness.idle();
        ((EditText) dialog.findViewById(R.id.num_days)).setText("1");
        return dialog;
    }

    /**
     * Selects every entry whose lookup Code equals the given code; with unique codes that is one
     * entry, and if none matches the selection stays as it was.
     */
    private static void pickReason(Dialog dialog, String code) {
        Spinner reasons = (Spinner) dialog.findViewById(R.id.day_pto_type);
        for (int i = 0; i < reasons.getCount(); i++) {
            if (code.equals(((Lookup) reasons.getItemAtPosition(i)).getValue("Code"))) {
                reasons.setSelection(i);
            }
        }
    }

    private static void assertRefused(String message) {
        AppHarness.idle();
        Dialog refused = ShadowDialog.getLatestDialog();
        String shown = AppHarness.dialogText(refused);
        // The expected message only has to appear somewhere in the dialog text, and the assertion
        // message prints that text when it does not.
        assertTrue(shown, refused instanceof BusinessRulesDialog && shown.contains(message));
        refused.dismiss();
    }
}
