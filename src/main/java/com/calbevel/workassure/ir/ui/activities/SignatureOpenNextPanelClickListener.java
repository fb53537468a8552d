/*
 * Moves the signature flow to step 3 and does nothing else.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class SignatureOpenNextPanelClickListener implements View.OnClickListener {
    final SignatureActivity activity;

    SignatureOpenNextPanelClickListener(SignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showMainStep(this.activity.step3View);
    }
}
