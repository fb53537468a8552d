/*
 * Click listener with an empty handler, so clicks on its view have no effect.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final LoginActivity activity;

    NoOpClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {}
}
