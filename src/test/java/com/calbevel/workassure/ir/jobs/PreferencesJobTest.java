/*
 * Checks that the Configuration screen, reached from the schedule's root menu, acts on each
 * preference tapped. Change password starts the password activity, Server Address shows the server
 * dialog, List Headers turns off and Date Range turns on. The tap helper finds a preference by
 * title in the PreferenceActivity list and clicks its row as a user would. Header rows of the
 * schedule list are counted before and after, to show the header setting applies to the list
 * opened next.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calbevel.workassure.ir.AppHarness;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.activities.ChangePasswordActivity;
import com.calbevel.workassure.ir.ui.views.ServerConfigDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Root menu Configuration opens the preferences: change password and server open their
 * screens; turning list headers off takes effect on the next list; the date-range prompt is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesJobTest {
    @Test
    public void preferencesTakeEffect() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity schedule = AppHarness.navigate(app.logIn(app.launch(), "T100", "pass100"), "Schedule");
            // With headers on, the schedule list carries one header view.
            assertEquals(1, headerRows(schedule));

            AppHarness.tapRootMenu(schedule, "Configuration");
            PreferenceActivity prefs = (PreferenceActivity) AppHarness.follow(schedule);
            tap(prefs, "Change password");
            // Only the class name of the next started activity is read from the shadow; the
            // preferences screen stays current for the following taps.
            assertEquals(ChangePasswordActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
            tap(prefs, "Server Address");
            assertTrue(ShadowDialog.getLatestDialog() instanceof ServerConfigDialog);
            ShadowDialog.getLatestDialog().dismiss();

            // Tapping a checkbox preference flips it, so List Headers reads unchecked after the
            // tap.
            assertFalse(((CheckBoxPreference) tap(prefs, "List Headers")).isChecked());
            // The log-on answered the date-range prompt with "don't ask again"; the preference turns it back on.
            assertTrue(((CheckBoxPreference) tap(prefs, "Date Range")).isChecked());
            // Once checked, the date range choice is stored in the PersistentSessionInfo record as
            // the string 1.
            assertEquals("1", PhraseHelper.queryFirstRecord(BusinessLogic.getInstance(), "PersistentSessionInfo").getValue("ShowDateRangeSelection"));

            // Opening My schedule again builds a new list, which now has no header views.
            assertEquals(0, headerRows(AppHarness.navigate(schedule, "My schedule")));
        } finally {
            app.stop();
        }
    }

    /** Taps the preference with the title, as a user taps its row; returns it. */
    static Preference tap(PreferenceActivity prefs, String title) {
        ListView list = prefs.getListView();
        ListAdapter rows = list.getAdapter();
        // Rows are walked in adapter order, and the first whose title matches is clicked;
        // contentEquals compares against the title as a CharSequence.
        for (int i = 0; i < rows.getCount(); i++) {
            Preference preference = (Preference) rows.getItem(i);
            if (title.contentEquals(preference.getTitle())) {
                // A fresh row view, its position and its id are passed, the same values the list's
                // click listener gets from a real tap.
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                AppHarness.idle();
                return preference;
            }
        }
        // A title with no row fails the test instead of returning null.
        throw new AssertionError("no preference " + title);
    }

    /**
     * Counts header views on the list with id listView1 of the given screen; 0 means headers are
     * off.
     */
    private static int headerRows(Activity list) {
        return ((ListView) list.findViewById(R.id.listView1)).getHeaderViewsCount();
    }
}
