/*
 * Tests the truck status dialog from the root menu, including a refused send, and offers
 * logOnToTruck and select to other tests in the package. select picks spinner entries by a Lookup
 * field, so no test depends on list positions. A send with status ON and no odometer must bring up
 * a refusal dialog and send nothing; the send with 48300 must close the dialog, and the answer
 * arrives in a newer TruckStatusDialog.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.views.TruckStatusDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Root menu Truck status: pick the truck, status ON, refused without an odometer reading,
 * then with it Send; TRUCK_STATUS goes out and the back office's answer shows in the dialog that
 * opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class TruckStatusJobTest {
    @Test
    public void logOnToTruckWithOdometer() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            AppHarness.tapRootMenu(jobs, "Truck status");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof TruckStatusDialog && dialog.isShowing());
            select((Spinner) dialog.findViewById(R.id.truck_id), "TruckID", "TRK01");
            select((Spinner) dialog.findViewById(R.id.status_choice), "truckstatus", "ON");
            // ON needs the odometer: without it the status is refused and nothing goes out
            dialog.findViewById(R.id.send).performClick();
            AppHarness.idle();
            // The refusal is a separate, newer dialog; the truck dialog stays behind it.
            assertTrue(AppHarness.dialogText(ShadowDialog.getLatestDialog()).contains("Odometer req."));
            ShadowDialog.getLatestDialog().dismiss();
            // Checks both that the truck dialog is still open and that no record's first field is
            // TRUCK_STATUS.
            assertTrue(dialog.isShowing() && app.backOffice.getState().getRecords().stream().noneMatch(r -> r[0].equals("TRUCK_STATUS")));
            ((EditText) dialog.findViewById(R.id.odometer)).setText("48300");
            dialog.findViewById(R.id.send).performClick();
            AppHarness.idle();

            // An accepted send closes the dialog right away, before the answer comes.
            assertTrue(!dialog.isShowing());
            // Polls until the latest dialog is a different TruckStatusDialog whose results text
            // holds the acceptance for TRK01 and ON.
            AppHarness.waitFor("the answer in a new truck status dialog", () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof TruckStatusDialog
                    && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_results)).getText().toString()
                            .contains("Truck TRK01 status ON accepted."));
            // The record holds name, login id and an empty third field.
            assertTrue(app.backOffice.getState().getRecords().stream()
                    .anyMatch(r -> Arrays.equals(r, new String[] {"TRUCK_STATUS", "T100", ""})));
        } finally {
            app.stop();
        }
    }

    /** In the truck status dialog: truck TRK01, status ON, odometer 48300, Send; waits for the answer and closes it. */
    static void logOnToTruck(Dialog truck) {
        select((Spinner) truck.findViewById(R.id.truck_id), "TruckID", "TRK01");
        select((Spinner) truck.findViewById(R.id.status_choice), "truckstatus", "ON");
        ((EditText) truck.findViewById(R.id.odometer)).setText("48300");
        truck.findViewById(R.id.send).performClick();
        // Waits only for any newer dialog, not for its text, then dismisses it so the caller is
        // left with no answer dialog on top.
        AppHarness.waitFor("the truck logon", () -> ShadowDialog.getLatestDialog() != truck);
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Selects the first item whose Lookup value for key equals value and returns; calling equals
     * on value also copes with a null field. With no match it throws AssertionError naming the
     * value, so callers fail at the missing option.
     */
    static void select(Spinner spinner, String key, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(((Lookup) spinner.getItemAtPosition(i)).getValue(key))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + value + " to pick");
    }
}
