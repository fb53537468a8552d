/*
 * Enables the service edit screen's save button after any field change, as long as the activity
 * has rows.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.ui.FieldChangeListener;

final class ServiceEditActivityListener implements FieldChangeListener {
    final ServiceEditActivity activity;

    ServiceEditActivityListener(ServiceEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFieldChanged(FieldViewModel fieldViewModel) {
        // With no rows the button keeps its current state, because this listener never disables
        // it.
        if (activity.hasRows()) {
            activity.saveButton.setEnabled(true);
        }
    }

    @Override
    public final void onCleared() {
    }
}
