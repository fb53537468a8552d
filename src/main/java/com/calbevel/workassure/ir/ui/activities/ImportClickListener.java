/*
 * Runs a data import when its preference is tapped. It first shows an in-progress toast, then
 * calls the import synchronously inside the click callback. Success shows nothing more; any
 * exception is logged and a failure toast follows.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.preference.Preference;
import android.util.Log;

import com.calbevel.workassure.ir.framework.util.DataImportExport;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class ImportClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;
    ImportClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Toaster.show(this.activity, PhraseHelper.getPhrase("MsgInfoImport", "Importing..."));
        DataImportExport importExport = new DataImportExport();
        try {
            // A failure is logged and reported to the user with a toast.
            importExport.importData();
        } catch (Exception exception) {
            Log.e("Import/Export", "Import failed", exception);
            Toaster.show(this.activity, PhraseHelper.getPhrase("MsgErrorImport", "Import failed"));
        }

        // Returning false reports the click as not handled by this listener.
        return false;
    }
}
