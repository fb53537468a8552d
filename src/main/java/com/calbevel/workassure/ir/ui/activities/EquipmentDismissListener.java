/*
 * Reloads the equipment screen's data whenever the attached dialog is dismissed, without checking
 * the dialog's outcome.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

final class EquipmentDismissListener implements DialogInterface.OnDismissListener {
    final EquipmentActivity activity;

    EquipmentDismissListener(EquipmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface localAddEditEquipmentDialog) {
        this.activity.loadData();
    }
}
