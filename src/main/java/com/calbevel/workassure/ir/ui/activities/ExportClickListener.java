/*
 * Runs a data export when its preference is tapped. It first shows an in-progress toast, then
 * calls the export synchronously inside the click callback. Success shows nothing more; any
 * exception is logged and a failure toast follows.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.preference.Preference;
import android.util.Log;

import com.calbevel.workassure.ir.framework.util.DataImportExport;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class ExportClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;
    ExportClickListener(PreferencesActivity activity){
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Toaster.show(this.activity, PhraseHelper.getPhrase("MsgInfoExport", "Exporting..."));
        DataImportExport importExport = new DataImportExport();
        try {
            // A failure is logged and the user is told that the export failed.
            importExport.exportData();
        } catch (Exception exception) {
            Log.e("Import/Export", "Export failed", exception);
            Toaster.show(this.activity, PhraseHelper.getPhrase("MsgErrorExport", "Export failed"));
        }

        // Returning false reports the click as not handled by this listener.
        return false;
    }
}
