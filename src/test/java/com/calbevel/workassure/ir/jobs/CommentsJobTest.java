/*
 * Runs the comment screen of the Lopez job through add, edit and delete, then adds one more
 * comment. The first save, with only the type set, must raise a business rules dialog about the
 * missing text. The save after the text is typed must close the add screen. After each change the
 * test navigates to Comments again and checks the rows on the screen it gets back.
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

/** On the current job the technician adds a comment (empty text refused), edits it and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class CommentsJobTest {
    @Test
    public void commentAddedEditedAndDeleted() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        AppHarness.tapRow(jobs, "Lopez");
        Activity comments = AppHarness.navigate(AppHarness.follow(jobs), "Comments");
        AppHarness.menu(comments, "Add");
        Activity add = AppHarness.follow(comments);
        AppHarness.setField(add, "Comment type", "General");
        // Only the comment type is set, so this save must be refused.
        add.findViewById(R.id.save).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof BusinessRulesDialog);
        assertTrue(AppHarness.screenText(refused).contains("Comment text req."));
        // Dismissing the refusal lets the same add screen be saved again once the text is filled
        // in.
        refused.dismiss();
        AppHarness.setField(add, "Comment text", "Gate code 12");
        add.findViewById(R.id.save).performClick();
        assertTrue(add.isFinishing());

        // The list is opened again through navigation after each change, and the returned activity
        // replaces the old reference before rows are looked up.
        comments = AppHarness.navigate(comments, "Comments");
        AppHarness.tapRow(comments, "Gate code 12");
        Activity edit = AppHarness.follow(comments);
        AppHarness.setField(edit, "Comment text", "Gate code 34");
        edit.findViewById(R.id.save).performClick();
        comments = AppHarness.navigate(comments, "Comments");
        assertNotNull(AppHarness.row(comments, "Gate code 34"));

        AppHarness.contextMenu(comments, "Gate code 34", "Delete");
        // This confirms the delete prompt that the context menu item raised.
        AppHarness.answerYes();
        comments = AppHarness.navigate(comments, "Comments");
        // No row matching Gate code may remain, while the other comment, Dog in the yard, must
        // still be there, so only the one comment was removed.
        assertNull(AppHarness.row(comments, "Gate code"));
        assertNotNull(AppHarness.row(comments, "Dog in the yard"));

        // a backslash in the text is shown as typed
        AppHarness.menu(comments, "Add");
        add = AppHarness.follow(comments);
        AppHarness.setField(add, "Comment type", "General");
        // The Java literal stands for the text ending in a single backslash, and the row lookup
        // below uses the same string, so the text must come back unchanged.
        AppHarness.setField(add, "Comment text", "Key under mat\\");
        add.findViewById(R.id.save).performClick();
        comments = AppHarness.navigate(comments, "Comments");
        assertNotNull(AppHarness.row(comments, "Key under mat\\"));
        app.stop();
    }
}
