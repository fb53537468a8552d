/*
 * Saves the current signature, then shows the next one on step 2. After the last signature it
 * opens the survey, or, when there is no survey, reloads the first signature and goes back.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class SignatureAdvanceClickListener implements View.OnClickListener {
    final SignatureActivity activity;

    SignatureAdvanceClickListener(SignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.saveSignature();
        // Example: with three signatures, currentIndex 1 gives 2 < 3, so signature 2 is shown; at
        // index 2 the check 3 < 3 fails.
        if (this.activity.currentIndex + 1 < this.activity.signatures.size()) {
            this.activity.showSignature(this.activity.currentIndex + 1);
            this.activity.showMainStep(this.activity.step2View);
        } else if (this.activity.hasSurvey()) {
            this.activity.openSurvey();
        } else {
            this.activity.loadFirstSignature();
            this.activity.onBackPressed();
        }
    }
}
