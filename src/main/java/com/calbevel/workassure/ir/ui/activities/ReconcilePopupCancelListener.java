/*
 * Closes the equipment popup that the choose listener stored on the activity, without adding any
 * of the selected items.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class ReconcilePopupCancelListener implements View.OnClickListener {
    final ReconcileChooseClickListener parent;
    ReconcilePopupCancelListener(ReconcileChooseClickListener parent){
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        this.parent.activity.equipmentFilter.dismiss();
    }
}
