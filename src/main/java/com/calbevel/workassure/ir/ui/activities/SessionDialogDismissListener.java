/*
 * Runs a pending action once the user confirms the activity's confirmationDialog. The action and
 * its model are captured when the listener is built and passed together to handleAction.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;

final class SessionDialogDismissListener implements DialogInterface.OnDismissListener {
    final BaseStructuredActivity activity;
    final ActionDefinition dialogHelper;
    final Lookup dialogModel;

    SessionDialogDismissListener(BaseStructuredActivity activity, ActionDefinition dialogHelper, Lookup dialogModel) {
        this.activity = activity;
        this.dialogHelper = dialogHelper;
        this.dialogModel = dialogModel;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // RESULT_NO only clears the selection. Otherwise the action is marked selected just for
        // the handleAction call, then cleared again.
        if (this.activity.confirmationDialog.getResult() == ConfirmationDialog.RESULT_NO) {
            this.dialogHelper.setSelected(false);
        } else {
            this.dialogHelper.setSelected(true);
            this.activity.handleAction(dialogHelper, this.dialogModel);
            // The action ends unselected in both branches.
            this.dialogHelper.setSelected(false);
        }
    }
}
