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
        // Any result other than RESULT_NO sends the survey, then clears the answers and disables
        // submit. RESULT_NO changes nothing.
        if (this.dialog.getResult() != ConfirmationDialog.RESULT_NO) {
            this.activity.saveAll();
            this.activity.loadData();
            this.activity.saveButton.setEnabled(false);
        }
    }
}
