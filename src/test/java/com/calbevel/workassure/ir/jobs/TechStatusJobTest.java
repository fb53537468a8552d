/*
 * Opens the status dialog from the user status view, clicks the Tech assist entry, checks that the
 * technician picker shows with T200 preselected, and confirms. It then waits until the back office
 * stores TA as T100's TechStatus and checks the jobs screen shows the new status.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.framework.model.Lookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The technician sets his own status to tech assist for another technician from the status panel. */
@RunWith(RobolectricTestRunner.class)
public class TechStatusJobTest {
    @Test
    public void techAssistReachesBackOffice() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        jobs.findViewById(R.id.user_status).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView statuses = dialog.findViewById(R.id.status_list);
        // Stays -1 if no entry matches; with no break, the last matching entry wins.
        int assist = -1;
        for (int i = 0; i < statuses.getCount(); i++) {
            if (((Lookup) statuses.getItemAtPosition(i)).getValue("StatusDesc").equals("Tech assist")) {
                assist = i;
            }
        }
        // Position and id are both the found index; the view argument is null.
        statuses.performItemClick(null, assist, assist);
        Spinner techs = dialog.findViewById(R.id.tech_spinner);
        // The technician selection must be visible once this status is clicked.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tech_selection).getVisibility());
        assertEquals("T200", ((Lookup) techs.getSelectedItem()).getValue("LoginID"));
        dialog.findViewById(R.id.status_confirm).performClick();
        // The screen text is checked only after the back office has the new status.
        AppHarness.waitFor("the status at the back office", () -> "TA".equals(app.backOffice.getState().getUserValue("T100", "TechStatus")));
        assertTrue(AppHarness.screenText(jobs).contains("Tech assist"));
        app.stop();
    }
}
