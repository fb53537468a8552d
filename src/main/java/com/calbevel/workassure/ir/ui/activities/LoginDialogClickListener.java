/*
 * Dialog button handler that, whichever button is pressed, asks the login activity to check
 * password expiry for the record it captured at construction.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

import com.calbevel.workassure.ir.framework.model.Lookup;

final class LoginDialogClickListener implements DialogInterface.OnClickListener {

    final LoginActivity loginActivity;
    final Lookup lookup;
    
    LoginDialogClickListener(final LoginActivity activity, final Lookup record) {
        this.loginActivity = activity;
        this.lookup = record;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        loginActivity.checkPasswordExpiry(lookup);
    }
    
}
