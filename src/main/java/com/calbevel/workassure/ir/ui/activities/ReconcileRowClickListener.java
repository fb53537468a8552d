/*
 * Handles a row's button press. In add mode the row's equipment ID is added to the activity;
 * otherwise it is removed.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class ReconcileRowClickListener implements View.OnClickListener {
    final ReconcileRowView row;
    ReconcileRowClickListener(ReconcileRowView row){
        this.row = row;
    }

    @Override
    public final void onClick(View view) {
        if (row.addMode) {
            this.row.activity.addItem(this.row.equipmentId);
        } else {
            this.row.activity.removeItem(this.row.equipmentId);
        }

    }
}
