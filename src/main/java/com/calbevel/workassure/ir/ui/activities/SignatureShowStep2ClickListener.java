/*
 * Switches the signature flow to step 2 through showMainStep, saving nothing and keeping the
 * current signature index.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class SignatureShowStep2ClickListener implements View.OnClickListener {
    final SignatureActivity activity;

    SignatureShowStep2ClickListener(SignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showMainStep(this.activity.step2View);
    }
}
