/*
 * Edits a customer field on the Subscriber screen reached through the breadcrumb, then leaves
 * through the Details breadcrumb and picks Discard at the save prompt; the next activity must be
 * the job details. find searches a view tree depth-first for a TextView with exact text, to locate
 * the field list and the editor's input.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.ui.activities.JobDetailsActivity;
import com.calbevel.workassure.ir.ui.activities.SubscriberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Unsaved changes: leaving an edited job screen through the breadcrumb asks Save/Discard; Discard goes on. */
@RunWith(RobolectricTestRunner.class)
public class UnsavedChangesJobTest {
    @Test
    public void discardGoesOn() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity jobs = app.logIn(app.launch(), "T100", "pass100");
        // The list fills asynchronously; tapping before the row exists would miss it.
        AppHarness.waitFor("the jobs in the list", () -> AppHarness.screenText(jobs).contains("1001 Lopez"));
        AppHarness.tapRow(jobs, "1001");
        Activity details = AppHarness.follow(jobs);
        AppHarness.tapBreadcrumb(details, "Customer");
        Activity subscriber = AppHarness.follow(details);
        assertEquals(SubscriberActivity.class, subscriber.getClass());
        // The first name is a row in the field list; walking up the parents from that TextView
        // reaches the ListView that holds it.
        View first = find(subscriber.getWindow().getDecorView(), "Maria");
        while (!(first instanceof ListView)) {
            first = (View) first.getParent();
        }
        ListView fields = (ListView) first;
        fields.performItemClick(fields, 4, 4); // CustomerPhone1, below the short list's fold
        // The row click opens an alert dialog editor whose EditText holds the current phone.
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(editor.getWindow().getDecorView(), "555-0101")).setText("555-0199");
        // The positive button ends the edit; the prompt checked next shows that the change counts
        // as unsaved.
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        AppHarness.tapBreadcrumb(subscriber, "Details");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Would you like to save your changes?", shadowOf(prompt).getMessage().toString());
        // The negative button is Discard; the next started activity must then be the job details.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.idle();
        assertEquals(JobDetailsActivity.class, AppHarness.follow(subscriber).getClass());
        app.stop();
    }

    private static View find(View view, String text) {
        // contentEquals compares character content, so a styled CharSequence still matches;
        // EditText and Button are TextViews too and can match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Pre-order: the node is tested before its children, and children in index order; the
        // instanceof check in the condition keeps non-groups out of the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // null means no view in this subtree has the text.
        return null;
    }
}
