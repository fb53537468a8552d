/*
 * Decides what follows a login-time confirmation dialog, reading the answer from the activity's
 * shared messageDialog when it closes. Because the result is read at dismiss time, messageDialog
 * must still refer to the dialog that was shown.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;

final class LoginDismissListener implements DialogInterface.OnDismissListener {
    final LoginActivity activity;

    LoginDismissListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // RESULT_NO completes the login; any other result sends the user to change password,
        // answered under changePasswordRequestCode.
        if (activity.messageDialog.getResult() == ConfirmationDialog.RESULT_NO)
            activity.onLoginSuccess();
        else
            activity.startActivityForResult(new Intent(activity, ChangePasswordActivity.class), LoginActivity.changePasswordRequestCode);
    }
}
