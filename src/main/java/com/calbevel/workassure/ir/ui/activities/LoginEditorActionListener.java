/*
 * Treats the keyboard's Done action as a click on the activity's loginClickListener, passing a
 * null view. It returns true for every action, so the event is reported handled even when nothing
 * is done.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    final LoginActivity activity;

    LoginEditorActionListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE)
            activity.loginClickListener.onClick(null);

        return true;
    }
}
