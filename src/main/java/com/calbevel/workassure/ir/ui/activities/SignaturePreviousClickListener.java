/*
 * Handles the back button. At index 0 or below it reloads the first signature and returns to step
 * 1; otherwise it shows the previous signature on step 4.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class SignaturePreviousClickListener implements View.OnClickListener {
    final SignatureActivity activity;

    SignaturePreviousClickListener(SignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.currentIndex <= 0) {
            this.activity.loadFirstSignature();
            this.activity.showMainStep(this.activity.step1View);
        } else {
            this.activity.showSignature(this.activity.currentIndex - 1);
            this.activity.showMainStep(this.activity.step4View);
        }
    }
}
