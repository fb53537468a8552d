package com.calbevel.workassure.ir.ui.activities;

import android.widget.CompoundButton;

final class SignatureOptionOneCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SignatureActivity activity;

    SignatureOptionOneCheckListener(SignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Reads termsAcceptCheck directly rather than the isChecked argument, so nextStep2Button follows
        // that box's state at the moment of any change.
        if (this.activity.termsAcceptCheck.isChecked()) {
            this.activity.nextStep2Button.setEnabled(true);
        } else {
            this.activity.nextStep2Button.setEnabled(false);
        }
    }
}
