/*
 * Only calls the signature activity's printReceipt; no data is reloaded and no step changes.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.view.View;

final class SignatureRefreshClickListener implements View.OnClickListener {
    final SignatureActivity activity;

    SignatureRefreshClickListener(SignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.printReceipt();
    }
}
