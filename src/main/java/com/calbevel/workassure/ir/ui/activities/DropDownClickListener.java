/*
 * Opens the login screen's user id suggestion list on click, whatever text has been typed.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class DropDownClickListener implements View.OnClickListener {
    final LoginActivity activity;
    DropDownClickListener (LoginActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.userIdInput.showDropDown();
    }
}
