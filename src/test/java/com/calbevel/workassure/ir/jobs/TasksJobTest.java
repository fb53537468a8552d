/*
 * Adds a task from the Tasks screen, forces a status change so the back office answers with the
 * job's tasks, and checks the added task is not doubled. It then edits the task to Completed,
 * deletes it after confirming, and finally checks that a dispatched task's context menu has no
 * Delete.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The technician adds the upsell task the internet outlet offers, completes it and deletes
 * it; a dispatched task offers no delete.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksJobTest {
    @Test
    public void taskAddedEditedAndDeleted() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapRow(jobs, "Lopez");
        Activity tasks = AppHarness.navigate(AppHarness.follow(jobs), "Tasks");
        AppHarness.menu(tasks, "Add");
        Activity add = AppHarness.follow(tasks);
        // the outlet's service category (internet) decides the upsells offered
        AppHarness.setField(add, "Outlet", "2");
        AppHarness.setField(add, "Task", "Free Wi-Fi check");
        add.findViewById(R.id.save).performClick();
        // Save must close the add screen.
        assertTrue(add.isFinishing());

        // the back office answers the status change with the job's tasks: the added one stays one row
        AppHarness.jobStatus(tasks, "EN");
        // The pending flag back at "0" on the current work order marks the answer as merged; only
        // then is the list reread.
        AppHarness.waitFor("the answer merged", () -> "0".equals(((Lookup) BusinessLogic.getInstance().getCurrentWorkOrder()).getValue("EquipmentOrTaskUpdatePending")));
        tasks = AppHarness.navigate(tasks, "Tasks");
        // split gives 2 parts when the name occurs once with text on both sides: "a Wi-Fi check b"
        // splits to ["a ", " b"]; a doubled row would give 3.
        assertEquals(2, AppHarness.screenText(tasks).split("Wi-Fi check").length);
        AppHarness.tapRow(tasks, "Wi-Fi check");
        Activity edit = AppHarness.follow(tasks);
        AppHarness.setField(edit, "Task status", "Completed");
        AppHarness.setField(edit, "Task comment", "Signal fine");
        edit.findViewById(R.id.save).performClick();
        // Tasks is reopened after each change so the list reflects the saved state.
        tasks = AppHarness.navigate(tasks, "Tasks");
        AppHarness.tapRow(tasks, "Wi-Fi check");
        Activity reopened = AppHarness.follow(tasks);
        // The screen text is the failure message when no row shows Completed.
        assertNotNull(AppHarness.screenText(reopened), AppHarness.row(reopened, "Completed"));

        AppHarness.contextMenu(tasks, "Wi-Fi check", "Delete");
        AppHarness.answerYes();
        tasks = AppHarness.navigate(tasks, "Tasks");
        assertNull(AppHarness.row(tasks, "Wi-Fi check"));
        // contextMenu is expected to throw AssertionError when Delete is absent; the
        // IllegalStateException is not caught by that catch, so reaching it fails the test.
        try {
            AppHarness.contextMenu(tasks, "Set up modem", "Delete");
            throw new IllegalStateException("a dispatched task offered Delete");
        } catch (AssertionError expected) {
            // The dispatched task is still listed after the refused attempt.
            assertNotNull(AppHarness.row(tasks, "Set up modem"));
        }
        app.stop();
    }
}
