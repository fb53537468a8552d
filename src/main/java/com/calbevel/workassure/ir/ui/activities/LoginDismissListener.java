package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;

final class LoginDismissListener implements DialogInterface.OnDismissListener {
    final LoginActivity activity;

    LoginDismissListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Result 0 completes the login; any other result sends the user to change password,
        // answered under changePasswordRequestCode.
        if (activity.messageDialog.getResult() == 0)
            activity.onLoginSuccess();
        else
            activity.startActivityForResult(new Intent(activity, ChangePasswordActivity.class), LoginActivity.changePasswordRequestCode);
    }
}
