/*
 * Taps Route on the job opened from the list before and after a truck logon. The first tap shows
 * the rules dialog asking for a truck logon, and its button opens the truck status dialog. There
 * the test picks a truck and the ON status, enters an odometer reading and sends. The second tap
 * shows a toast, and the back office receives REQUEST_DIRECTIONS for the job.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.views.BusinessRulesDialog;
import com.calbevel.workassure.ir.ui.views.TruckStatusDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Root menu Route on the current job. Without a truck logon the rules dialog says so and
 * its Fix opens the truck status; once logged on to a truck, REQUEST_DIRECTIONS goes out.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteJobTest {
    @Test
    public void routeNeedsTruckLogonThenRequestsDirections() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            AppHarness.tapRow(jobs, "Baker");
            Activity job = AppHarness.follow(jobs);

            AppHarness.tapRootMenu(job, "Route");
            Dialog rules = ShadowDialog.getLatestDialog();
            // Without a truck logon, Route is stopped by a BusinessRulesDialog naming that rule.
            assertTrue(rules instanceof BusinessRulesDialog && AppHarness.dialogText(rules).contains("Truck logon req."));
            rules.findViewById(R.id.button).performClick();
            Dialog truck = ShadowDialog.getLatestDialog();
            assertTrue(truck instanceof TruckStatusDialog && truck.isShowing());
            // Truck and status are chosen by lookup column values through the helper shared with
            // TruckStatusJobTest.
            TruckStatusJobTest.select((Spinner) truck.findViewById(R.id.truck_id), "TruckID", "TRK02");
            TruckStatusJobTest.select((Spinner) truck.findViewById(R.id.status_choice), "truckstatus", "ON");
            ((EditText) truck.findViewById(R.id.odometer)).setText("30600");
            truck.findViewById(R.id.send).performClick();
            // Sending brings up an answer dialog in place of the truck dialog; waiting for the
            // latest dialog to change avoids reading the truck dialog again.
            AppHarness.waitFor("the truck logon answer", () -> ShadowDialog.getLatestDialog() != truck);
            // The answer dialog is closed with its cancel button before Route is tried again.
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

            AppHarness.tapRootMenu(job, "Route");
            // With the truck logon in place, Route no longer shows the rules dialog and confirms
            // with a toast.
            assertTrue(ShadowToast.showedToast("Request submitted"));
            // The record must match exactly: the transaction name, the technician login T100 and
            // W1002, the work order of the job tapped above.
            AppHarness.waitFor("REQUEST_DIRECTIONS", () -> app.backOffice.getState().getRecords().stream()
                    .anyMatch(r -> Arrays.equals(r, new String[] {"REQUEST_DIRECTIONS", "T100", "W1002"})));
        } finally {
            app.stop();
        }
    }
}
