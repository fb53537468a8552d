/*
 * Walks the job codes screens of the Lopez job. A save with only an outlet set shows the
 * required-fields dialog, and a save with two problem codes yields rows P01 and P02. Adding No
 * picture again is refused by the business rules dialog as a duplicate, and a context-menu delete
 * removes P02 only. After each change the rows are read from the screen that navigate returns.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.ui.views.BusinessRulesDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The technician is refused an add with no code, adds two problem codes at once, is refused one already on the job, and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class JobCodesJobTest {
    @Test
    public void codesAddedRefusedTwiceAndDeleted() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapRow(jobs, "Lopez");
        Activity codes = AppHarness.navigate(AppHarness.follow(jobs), "Job codes");
        AppHarness.menu(codes, "Add");
        Activity add = AppHarness.follow(codes);
        AppHarness.setField(add, "Outlet", "1");
        add.findViewById(R.id.save).performClick();
        // Only the outlet is set at this point, so the missing problem codes make the save fail.
        assertTrue(AppHarness.screenText(ShadowDialog.getLatestDialog()).contains("Fields required."));
        ShadowDialog.getLatestDialog().dismiss();
        // Two codes in one comma-separated field give two rows, P01 and P02, as checked below.
        AppHarness.setField(add, "Problem codes", "No picture,Poor picture");
        AppHarness.setField(add, "Outlet", "1");
        // the outlet row names the service category of the job's service on outlet 1
        assertTrue(AppHarness.screenText(add).contains("Outlet\n1, VID"));
        add.findViewById(R.id.save).performClick();
        assertTrue(add.isFinishing());
        // Rows are read from the screen navigate returns, not from the earlier one, so they
        // reflect the saved data.
        codes = AppHarness.navigate(codes, "Problem codes");
        assertNotNull(AppHarness.row(codes, "P01"));
        assertNotNull(AppHarness.row(codes, "P02"));

        AppHarness.menu(codes, "Add");
        add = AppHarness.follow(codes);
        AppHarness.setField(add, "Problem codes", "No picture");
        AppHarness.setField(add, "Outlet", "1");
        add.findViewById(R.id.save).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof BusinessRulesDialog);
        // No picture was saved in the first add, so adding it again trips the duplicate rule.
        assertTrue(AppHarness.screenText(refused).contains("Dup proc code."));

        AppHarness.contextMenu(codes, "P02", "Delete");
        AppHarness.answerYes();
        codes = AppHarness.navigate(codes, "Problem codes");
        assertNull(AppHarness.row(codes, "P02"));
        // P01 must survive, which shows the delete touched only the chosen row.
        assertNotNull(AppHarness.row(codes, "P01"));
        app.stop();
    }
}
