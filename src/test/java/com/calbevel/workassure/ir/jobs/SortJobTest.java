/*
 * Checks that choosing last-name ascending in the sort dialog reorders the pending job list, and
 * that a freshly started list activity shows the same order. Order is judged from the screen text
 * by bakerFirst, which compares where two customer names first occur.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.ui.views.SortDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A tap on the list header sorts the job list (by time slot) by last name; the list opened again keeps it. */
@RunWith(RobolectricTestRunner.class)
public class SortJobTest {
    @Test
    public void sortByLastNameIsKept() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        // The list fills asynchronously, so the test waits for the 1002 row before judging the
        // order.
        AppHarness.waitFor("the jobs in the list", () -> AppHarness.screenText(jobs).contains("1002 Baker"));
        // The 1002 row is already on screen here, so a false result means the other name appears
        // ahead of it before sorting.
        assertTrue(!bakerFirst(jobs));
        AppHarness.tapRow(jobs, "Last name");
        Dialog sort = ShadowDialog.getLatestDialog();
        assertTrue(sort instanceof SortDialog);
        Spinner fields = sort.findViewById(R.id.spinner);
        // No break: if several items had CustLastName the last would be selected; if none, the
        // spinner keeps its default.
        for (int i = 0; i < fields.getCount(); i++) {
            if (((DataItem) fields.getItemAtPosition(i)).getItemId().equals("CustLastName")) {
                fields.setSelection(i);
            }
        }
        sort.findViewById(R.id.ascending).performClick();
        sort.findViewById(R.id.ok).performClick();
        // Lets queued main-looper work run so the list shows the new order before it is read.
        AppHarness.idle();
        assertTrue(AppHarness.screenText(jobs), bakerFirst(jobs));
        // A new activity from the SHOW_PENDING_JOBS intent, not the old one, shows the sort is
        // kept.
        Activity again = AppHarness.start(new Intent("com.calbevel.workassure.ir.SHOW_PENDING_JOBS").putExtra("ScreenId", "ScreenActiveJob"));
        AppHarness.waitFor("the jobs in the list", () -> AppHarness.screenText(again).contains("1002 Baker"));
        assertTrue(AppHarness.screenText(again), bakerFirst(again));
        app.stop();
    }

    /** Baker's job comes before Lopez's (which may have scrolled out of the short list). */
    private static boolean bakerFirst(Activity list) {
        String text = AppHarness.screenText(list);
        int baker = text.indexOf("Baker");
        int lopez = text.indexOf("Lopez");
        // Example: text with the other name at index 5 and the 1002 name at index 20 gives baker >
        // lopez, so false; a missing other name counts as in order, a missing 1002 name never
        // does.
        return baker >= 0 && (lopez < 0 || baker < lopez);
    }
}
