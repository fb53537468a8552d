package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.ui.FieldChangeListener;

/**
 * Reacts to edits on the material edit screen.
 */
final class MaterialEditListener implements FieldChangeListener {

    /**
     * The Activity instance.
     */
    final MaterialEditActivity activity;

    MaterialEditListener(final MaterialEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFieldChanged(final FieldViewModel record) {
        boolean notify = false;

        // Changing the material class updates the fields shown for it and reloads the material list. The
        // list is redrawn once, below.
        if (record.getField().getItemId().equals("MaterialClassList")) {
            activity.updateFieldsForMaterialClass();

            activity.loadMaterialList(record);

            notify = true;
        }

        if (record.getField().getItemId().equals("MeasureStart")
                || record.getField().getItemId().equals("MeasureEnd")) {

            // A change to either measure bound recomputes the quantity.
            activity.updateQuantityFromMeasures();
        }

        if (notify) {
            activity.adapter.notifyDataSetChanged();
        }

        // Save is enabled once rows exist. This listener never disables it.
        if (activity.hasRows()) {
            activity.saveButton.setEnabled(true);
        }

    }

    @Override
    public final void onCleared() {
        // Nothing to do
    }

}
