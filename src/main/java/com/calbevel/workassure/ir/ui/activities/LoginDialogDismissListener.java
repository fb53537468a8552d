/*
 * Refreshes the login screen's server status each time the attached dialog is dismissed, whatever
 * its result.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

final class LoginDialogDismissListener implements DialogInterface.OnDismissListener {
    final LoginActivity activity;

    LoginDialogDismissListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.updateServerStatus();
    }
}
