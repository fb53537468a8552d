package com.calbevel.workassure.ir.ui.activities;

import android.widget.CompoundButton;

final class SignatureOptionTwoCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SignatureActivity activity;

    SignatureOptionTwoCheckListener(SignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Reads receiptAcceptCheck directly rather than the isChecked argument, so nextStep3Button follows
        // that box's state at the moment of any change.
        if (this.activity.receiptAcceptCheck.isChecked()) {
            this.activity.nextStep3Button.setEnabled(true);
        } else {
            this.activity.nextStep3Button.setEnabled(false);
        }
    }
}
