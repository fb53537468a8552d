package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;

final class CustomerSurveyDismissListener implements DialogInterface.OnDismissListener {
    final CustomerSurveyActivity activity;
    final ConfirmationDialog dialog;

    CustomerSurveyDismissListener(CustomerSurveyActivity activity, ConfirmationDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface paramDialogInterface) {
        // Any result other than 0 sends the survey, then clears the answers and disables submit. A
        // result of 0 changes nothing.
        if (this.dialog.getResult() != 0) {
            this.activity.saveAll();
            this.activity.loadData();
            this.activity.saveButton.setEnabled(false);
        }
    }
}
