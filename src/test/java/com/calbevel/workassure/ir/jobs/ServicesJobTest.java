/*
 * Works the service list of the job tapped as Lopez. Adding Basic TV on outlet 1 is refused as a
 * duplicate, while Premium TV is accepted. Premium TV's installed count is set to 2, then to 0,
 * which removes it from the list. The move dialog then moves the TV service from outlet 1 to
 * outlet 2. Each save is followed by navigating to Services again, so the checks read the list as
 * shown after the change. pick chooses a spinner entry by a lookup column value.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Spinner;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.views.BusinessRulesDialog;
import com.calbevel.workassure.ir.ui.views.MoveOutletDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The technician adds a service (a second Basic TV on its outlet is refused), edits and
 * removes it, then moves the TV service from outlet 1 to outlet 2.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobTest {
    @Test
    public void serviceAddedEditedDeletedAndMoved() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapRow(jobs, "Lopez");
        Activity services = AppHarness.navigate(AppHarness.follow(jobs), "Services");
        AppHarness.menu(services, "Add");
        Activity add = AppHarness.follow(services);
        AppHarness.setField(add, "Service", "Basic TV");
        AppHarness.setField(add, "Outlet", "1");
        add.findViewById(R.id.save).performClick();
        // Basic TV is already on outlet 1, so the save is refused with a Dup service. rules dialog
        // and the add screen stays open.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof BusinessRulesDialog);
        assertTrue(AppHarness.screenText(refused).contains("Dup service."));
        refused.dismiss();
        // untick Basic TV, tick Premium TV
        AppHarness.setField(add, "Service", "Basic TV,Premium TV");
        add.findViewById(R.id.save).performClick();
        // With Premium TV ticked, the save goes through and the add screen finishes.
        assertTrue(add.isFinishing());

        services = AppHarness.navigate(services, "Services");
        AppHarness.tapRow(services, "Premium TV");
        Activity edit = AppHarness.follow(services);
        AppHarness.setField(edit, "Installed", "2");
        edit.findViewById(R.id.save).performClick();
        services = AppHarness.navigate(services, "Services");
        AppHarness.tapRow(services, "Premium TV");
        // row matches label and value on separate lines, so Installed followed by 2 confirms the
        // saved count.
        assertNotNull(AppHarness.row(AppHarness.follow(services), "Installed\n2"));
        // a service goes when its installed count is set to 0
        AppHarness.tapRow(services, "Premium TV");
        edit = AppHarness.follow(services);
        AppHarness.setField(edit, "Installed", "0");
        edit.findViewById(R.id.save).performClick();
        services = AppHarness.navigate(services, "Services");
        // With the count at 0, no Premium TV row is left in the list.
        assertNull(AppHarness.row(services, "Premium TV"));

        AppHarness.menu(services, "Equip service move");
        Dialog move = ShadowDialog.getLatestDialog();
        assertTrue(move instanceof MoveOutletDialog);
        // Source and target outlets are chosen by OutletNum, while type and action are chosen by
        // their lookup Code.
        pick(move.findViewById(R.id.source), "OutletNum", "1");
        pick(move.findViewById(R.id.target), "OutletNum", "2");
        pick(move.findViewById(R.id.type), "Code", "Service");
        pick(move.findViewById(R.id.action), "Code", "Move");
        move.findViewById(R.id.save).performClick();
        AppHarness.idle();
        // After the move, Basic TV is listed against outlet 2.
        assertNotNull(AppHarness.row(AppHarness.navigate(services, "Services"), "Basic TV 2"));
        app.stop();
    }

    /**
     * Stops at the first entry whose column value equals the given value; an entry with no match
     * fails the test with an AssertionError.
     */
    private static void pick(Spinner spinner, String column, String value) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((Lookup) spinner.getAdapter().getItem(i)).getValue(column).equals(value)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + value + " to pick");
    }
}
