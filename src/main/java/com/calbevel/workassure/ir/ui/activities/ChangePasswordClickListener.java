/*
 * Opens the change-password screen when its preference is tapped, starting that screen from the
 * preferences activity this listener was built with. Returning true reports the click as handled.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;
import android.preference.Preference;

final class ChangePasswordClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;
    ChangePasswordClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, ChangePasswordActivity.class);
        this.activity.startActivity(intent);
        return true;
    }
}
