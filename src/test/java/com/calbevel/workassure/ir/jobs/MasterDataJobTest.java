/*
 * Logs in by hand so the screen between login and the job list can be checked: it must be
 * MasterDataTransferActivity, which then shows the date range dialog. Three taps on the plus
 * button set three days back and the show-next-time box is cleared. After OK, the job list must
 * show job 990 of Green and the session info must store ShowDateRangeSelection as 0.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.activities.LoginActivity;
import com.calbevel.workassure.ir.ui.activities.MasterDataTransferActivity;
import com.calbevel.workassure.ir.ui.activities.PendingJobsActivity;
import com.calbevel.workassure.ir.ui.views.DateRangeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** After login the master data comes in; the user widens the job range to three days back, asks not to be asked again, and gets that day's job too. */
@RunWith(RobolectricTestRunner.class)
public class MasterDataJobTest {
    @Test
    public void dateRangeChoiceDecidesJobList() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        LoginActivity login = app.launch();
        AppHarness.waitFor("the link", () -> AppHarness.screenText(login).contains("127.0.0.1"));
        ((EditText) login.findViewById(R.id.user_id)).setText("T100");
        ((EditText) login.findViewById(R.id.password)).setText("pass100");
        login.findViewById(R.id.login).performClick();
        Activity loading = AppHarness.follow(login);
        assertEquals(MasterDataTransferActivity.class, loading.getClass());
        AppHarness.waitFor("the date range choice", () -> ShadowDialog.getLatestDialog() instanceof DateRangeDialog);
        Dialog range = ShadowDialog.getLatestDialog();
        // The number of taps and the expected days_back value of 3 must change together.
        for (int i = 0; i < 3; i++) {
            range.findViewById(R.id.back_plus).performClick();
        }
        assertEquals("3", ((TextView) range.findViewById(R.id.days_back)).getText().toString());
        ((CheckBox) range.findViewById(R.id.show_next_time)).setChecked(false);
        range.findViewById(R.id.ok).performClick();
        Activity jobs = AppHarness.follow(loading);
        assertEquals(PendingJobsActivity.class, jobs.getClass());
        // Job 990 is the one that needs the wider range, and it arrives after the list opens, so
        // the list is polled.
        AppHarness.waitFor("the older job in the list", () -> AppHarness.screenText(jobs).contains("990 Green"));
        // The cleared show_next_time box is stored as the string 0 in the first
        // PersistentSessionInfo record.
        assertEquals("0", PhraseHelper.queryFirstRecord(BusinessLogic.getInstance(), "PersistentSessionInfo").getValue("ShowDateRangeSelection"));
        app.stop();
    }
}
