/*
 * Adds the ID typed into the activity's manual edit box to the reconciling list. An empty entry is
 * ignored.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

import com.calbevel.workassure.ir.framework.util.StringUtils;

final class ReconcileSearchClickListener implements View.OnClickListener {
    final ReconcilingActivity activity;
    ReconcileSearchClickListener(ReconcilingActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String equipmentId = this.activity.manualEdit.getText().toString();
        if(!StringUtils.isEmpty(equipmentId)) {
            this.activity.addItem(equipmentId);
        }

    }
}
