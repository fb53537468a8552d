/*
 * Switches the signature flow to step 3 through showMainStep, saving nothing and keeping the
 * current signature index.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class SignatureShowStep3ClickListener implements View.OnClickListener {
    final SignatureActivity activity;

    SignatureShowStep3ClickListener(SignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showMainStep(this.activity.step3View);
    }
}
