package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TimePicker;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.views.ChangeEtaDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** En route, the technician moves his estimated arrival from the job details' menu (at most 30 minutes); the back office gets EVENT_TIMES. */
@RunWith(RobolectricTestRunner.class)
public class ChangeEtaJobTest {
    @Test
    public void newArrivalTimeReachesBackOffice() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapRow(jobs, "Lopez");
        Activity job = AppHarness.follow(jobs);
        AppHarness.jobStatus(job, "EN");
        Activity details = AppHarness.navigate(job, "Details");
        AppHarness.menu(details, "Est start time");
        Dialog eta = ShadowDialog.getLatestDialog();
        assertTrue(eta instanceof ChangeEtaDialog);
        TimePicker picker = eta.findViewById(R.id.picker);
        picker.setCurrentHour(8);
        picker.setCurrentMinute(40);
        // more than 30 minutes from the dispatched 08:00 is refused: the picker snaps back to 08:30
        assertEquals(Integer.valueOf(30), picker.getCurrentMinute());
        eta.findViewById(R.id.ok).performClick();
        AppHarness.waitFor("the new time at the back office", () -> String.valueOf(app.backOffice.getState().getJobValue("W1001", "EstSTDateTime")).endsWith("08:30:00"));
        app.stop();
    }

}
