/*
 * Adds RG6 cable from spool SP-7 on the Lopez job, first with an end measure below the start so
 * the rules dialog refuses it, then with a valid end. The list row shows the quantity. Editing the
 * end measure changes the quantity, and a context-menu delete removes the row.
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

/**
 * The technician adds cable used from a spool (the class narrows the materials; an end
 * measure below the start is refused; the quantity is end - start), edits it and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialsJobTest {
    @Test
    public void materialAddedEditedAndDeleted() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapRow(jobs, "Lopez");
        Activity materials = AppHarness.navigate(AppHarness.follow(jobs), "Materials");
        AppHarness.menu(materials, "Add");
        Activity add = AppHarness.follow(materials);
        AppHarness.setField(add, "Material class", "Cable");
        AppHarness.setField(add, "Material", "RG6 cable");
        AppHarness.setField(add, "Spool", "SP-7");
        AppHarness.setField(add, "Measure start", "150");
        // An end of 120 against a start of 150 lies below the start, so the save is refused.
        AppHarness.setField(add, "Measure end", "120");
        add.findViewById(R.id.save).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof BusinessRulesDialog);
        assertTrue(AppHarness.screenText(refused).contains("Material measure range invalid."));
        refused.dismiss();
        // With start 150 and end 200 the quantity is 200 - 150 = 50, which the row text RG6 cable
        // 50 shows.
        AppHarness.setField(add, "Measure end", "200");
        add.findViewById(R.id.save).performClick();
        // A finishing add screen means the save was accepted.
        assertTrue(add.isFinishing());

        materials = AppHarness.navigate(materials, "Materials");
        assertNotNull(AppHarness.row(materials, "RG6 cable 50"));
        AppHarness.tapRow(materials, "RG6 cable");
        Activity edit = AppHarness.follow(materials);
        // Changing only the end to 180 gives 180 - 150 = 30.
        AppHarness.setField(edit, "Measure end", "180");
        edit.findViewById(R.id.save).performClick();
        materials = AppHarness.navigate(materials, "Materials");
        assertNotNull(AppHarness.row(materials, "RG6 cable 30"));

        AppHarness.contextMenu(materials, "RG6 cable", "Delete");
        AppHarness.answerYes();
        assertNull(AppHarness.row(AppHarness.navigate(materials, "Materials"), "RG6 cable"));
        app.stop();
    }
}
