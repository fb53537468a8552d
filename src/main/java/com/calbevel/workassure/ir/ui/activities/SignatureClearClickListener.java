/*
 * Clears the signature pad's strokes, then shows the signature step again with that same pad.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class SignatureClearClickListener implements View.OnClickListener {
    final SignatureActivity activity;

    SignatureClearClickListener(SignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.signaturePad.clear();
        this.activity.showSignatureStep(this.activity.signaturePad);
    }
}
