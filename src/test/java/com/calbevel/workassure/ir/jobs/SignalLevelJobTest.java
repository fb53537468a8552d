/*
 * Opens signal levels for the job tapped as 1002, types 3 into the Outlet 2 downstream level and
 * saves it. The saved value is read back after navigating to the screen again. The House check
 * menu asks for confirmation, and Yes is refused with a truck logon rule because no truck logon
 * has been done. No REQUEST_HOUSE_CHECK record reaches the back office.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A measured level is entered and saved; the house check is refused without a truck logon. */
@RunWith(RobolectricTestRunner.class)
public class SignalLevelJobTest {
    @Test
    public void enterLevelAndHouseCheck() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapRow(jobs, "1002");
        Activity signal = AppHarness.navigate(AppHarness.follow(jobs), "Signal levels");
        ((EditText) AppHarness.row(signal, "Outlet 2 Downstream level (dBmV) \n").findViewById(R.id.edit)).setText("3");
        // Typing a level leaves Save enabled.
        assertTrue(signal.findViewById(R.id.save).isEnabled());
        signal.findViewById(R.id.save).performClick();
        AppHarness.idle();
        // The row text is the label, a newline, the value 3 and a newline, so finding it confirms
        // the saved level.
        assertNotNull(AppHarness.row(AppHarness.navigate(signal, "Signal levels"), "Outlet 2 Downstream level (dBmV) \n3\n"));

        // The house check needs the technician logged on to a truck: refused, nothing is sent
        AppHarness.menu(signal, "House check");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.dialogText(confirm).contains("Request a house check?"));
        confirm.findViewById(R.id.yes).performClick();
        AppHarness.idle();
        // The latest dialog, shown after Yes, names the missing truck logon.
        assertTrue(AppHarness.dialogText(ShadowDialog.getLatestDialog()).contains("Truck logon req."));
        // No back office record may carry the REQUEST_HOUSE_CHECK name.
        assertFalse(app.backOffice.getState().getRecords().stream().anyMatch(r -> r[0].equals("REQUEST_HOUSE_CHECK")));
        app.stop();
    }
}
