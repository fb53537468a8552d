/*
 * Handles field changes on the task edit screen. Outlet and status changes update the upsell data
 * and the status reasons, then notify the adapter once. Any change enables save when rows exist.
 */
package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.ui.FieldChangeListener;

final class TaskEditListener implements FieldChangeListener {
    final TaskEditActivity activity;

    TaskEditListener(TaskEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFieldChanged(FieldViewModel fieldViewModel) {
        boolean flag = false;
        // getModel is compared by reference with lastOutlet, so choosing the same model object
        // again does nothing.
        if (fieldViewModel.getField().getItemId().equals("TaskOutletList") && fieldViewModel.getModel() != this.activity.lastOutlet) {
            this.activity.updateUpsell(fieldViewModel);
            flag = true;
        }
        if (fieldViewModel.getField().getItemId().equals("TaskStatusList") && fieldViewModel.getModel() != this.activity.lastStatus) {
            this.activity.updateStatusReasons(fieldViewModel);
            flag = true;
        }
        // The flag lets both updates share a single notifyDataSetChanged call.
        if (flag) {
            this.activity.adapter.notifyDataSetChanged();
        }

        if (this.activity.hasRows()) {
            this.activity.saveButton.setEnabled(true);
        }
    }

    @Override
    public final void onCleared() {
    }
}
