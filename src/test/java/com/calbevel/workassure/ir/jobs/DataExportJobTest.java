/*
 * Logs on as T100, opens Configuration from the root menu and checks that the preference screen
 * has no import entry. With external storage set as mounted, the test taps Export. It then expects
 * the completion toast and the same file names in the app's internal files directory and in its
 * external files directory.
 */
package com.calbevel.workassure.ir.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceActivity;

import com.calbevel.workassure.ir.AppHarness;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Preferences, Export copies the app's files to its external files directory. Import is
 * offered only where Toaster.isImportAllowed (a debug build), so it is absent here.
 */
@RunWith(RobolectricTestRunner.class)
public class DataExportJobTest {
    @Test
    public void exportCopiesAppFilesToExternalStorage() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        try {
            Activity jobs = app.logIn(app.launch(), "T100", "pass100");
            AppHarness.tapRootMenu(jobs, "Configuration");
            PreferenceActivity prefs = (PreferenceActivity) AppHarness.follow(jobs);
            // findPreference returns null when no preference has the key import.
            assertNull(prefs.findPreference("import"));

            // Export writes to external storage, so the storage state is set to mounted first.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card is in
            PreferencesJobTest.tap(prefs, "Export");
            assertTrue(ShadowToast.showedToast("Export completed"));
            Context context = RuntimeEnvironment.getApplication();
            String[] internal = context.getFilesDir().list();
            String[] exported = context.getExternalFilesDir(null).list();
            // File.list gives no set order, so both name arrays are sorted before they are
            // compared.
            Arrays.sort(internal);
            Arrays.sort(exported);
            // A non-empty internal list keeps the equality check from passing when both
            // directories are empty.
            assertTrue(internal.length > 0);
            assertArrayEquals(internal, exported);
        } finally {
            app.stop();
        }
    }
}
