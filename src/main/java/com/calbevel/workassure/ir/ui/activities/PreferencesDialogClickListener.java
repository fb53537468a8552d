/*
 * Shows the preferences activity's settings view when its preference is tapped. It returns false,
 * so the click is reported as not handled.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.preference.Preference;

final class PreferencesDialogClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;
    PreferencesDialogClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.activity.settingsView.show();
        return false;
    }
}
