/*
 * Opens the survey directly; unlike the advance handler, it does not save the current signature
 * first.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class SignatureSubmitClickListener implements View.OnClickListener {
    final SignatureActivity activity;

    SignatureSubmitClickListener(SignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.openSurvey();
    }
}
