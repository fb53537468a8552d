/*
 * Opens the login screen's configuration dialog on click.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showConfigDialog();
    }
}
