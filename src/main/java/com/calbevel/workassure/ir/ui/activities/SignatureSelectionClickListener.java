/*
 * Starts the signature flow from the chosen language. Without a selection it shows a warning;
 * otherwise it loads that language's signatures, shows the first one if any exist, refreshes, and
 * moves to step 2.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

import com.calbevel.workassure.ir.ui.PhraseHelper;

final class SignatureSelectionClickListener implements View.OnClickListener {
    final SignatureActivity activity;

    SignatureSelectionClickListener(SignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.languageAdapter.getSelectedItem() == null) {
            this.activity.showMessage(PhraseHelper.getPhrase("MsgWarnSelection", "Please make a selection"));
        } else {
            String languageCode = this.activity.languageAdapter.getSelectedItem().getValue("LanguageCode");
            this.activity.loadSignatures(languageCode);
            // An empty list skips showSignature(0), which would have no entry to show, but the
            // flow still moves to step 2.
            if (this.activity.signatures.size() > 0) {
                this.activity.showSignature(0);
            }

            this.activity.onRefresh();
            this.activity.showMainStep(this.activity.step2View);
        }
    }
}
