/*
 * Handles the dismissal of the activity's autoSyncDialog by comparing that dialog's stored result
 * with RESULT_NO.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;

final class BaseStructuredDismissListener implements DialogInterface.OnDismissListener {
    final BaseStructuredActivity activity;

    BaseStructuredDismissListener(BaseStructuredActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The result comes from the activity's field, not from the dismissed dialogInterface
        // argument.
        if (this.activity.autoSyncDialog.getResult() == ConfirmationDialog.RESULT_NO) {
        }
    }
}
