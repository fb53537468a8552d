/*
 * When the business-rules dialog this listener was built with is dismissed, it calls that dialog's
 * getSelectedIndex. Nothing else happens on dismissal.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

import com.calbevel.workassure.ir.ui.views.BusinessRulesDialog;

final class ReconcileDismissListener implements DialogInterface.OnDismissListener {
    final ReconcilingActivity activity;
    final BusinessRulesDialog dialog;
    ReconcileDismissListener(ReconcilingActivity activity, BusinessRulesDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.dialog.getSelectedIndex();
    }
}
