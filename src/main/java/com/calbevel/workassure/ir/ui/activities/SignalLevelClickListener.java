/*
 * Handles the signal-level save button. Data is reloaded only after a successful save, and save is
 * disabled whether or not it succeeded.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class SignalLevelClickListener implements View.OnClickListener {
    final SignalLevelActivity activity;

    SignalLevelClickListener(SignalLevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.saveAll()) {
            this.activity.loadData();
        }

        this.activity.saveButton.setEnabled(false);
    }
}
