/*
 * Prepares and shows step 4, the signing step. It decides from the ScreenSignature definition and
 * the job state whether signing is allowed, and stores that in hasLoaded. It then shows or hides
 * the clear button, enables the pad to match, and labels the step button Next or Complete.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.ui.PhraseHelper;

final class SignatureNextStepClickListener implements View.OnClickListener {
    final SignatureActivity activity;

    SignatureNextStepClickListener(SignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        boolean hideClear = false;
        ScreenDefinition localScreenDefinition = this.activity.dataSource.loadRecord("ScreenSignature");
        // hasLoaded is reset first so an earlier true never carries over.
        this.activity.hasLoaded = false;
        if ((!localScreenDefinition.isReadOnly()) && (PhraseHelper.isJobOpen())) {
            this.activity.hasLoaded = true;
        }
        if (!this.activity.hasLoaded) {
            hideClear = true;
        }

        this.activity.clearSignatureButton.setVisibility(hideClear ? View.GONE : View.VISIBLE);
        this.activity.signaturePad.setSigningEnabled(this.activity.hasLoaded);
        // Example: with two signatures, index 0 gives 1 < 2 and the label Next; index 1 gives
        // Complete.
        if (this.activity.currentIndex + 1 < this.activity.signatures.size()) {
            this.activity.nextStep4Button.setText(PhraseHelper.getCustomerPhrase(this.activity.languageCode, "Next", "Next"));
        } else {
            this.activity.nextStep4Button.setText(PhraseHelper.getCustomerPhrase(this.activity.languageCode, "ActionComplete", "Complete"));
        }

        this.activity.showMainStep(this.activity.step4View);
    }
}
