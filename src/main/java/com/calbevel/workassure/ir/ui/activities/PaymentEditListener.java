package com.calbevel.workassure.ir.ui.activities;

import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.ui.FieldChangeListener;

final class PaymentEditListener implements FieldChangeListener {
    final PaymentEditActivity activity;
    PaymentEditListener(PaymentEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCleared() {
    }

    @Override
    public final void onFieldChanged(FieldViewModel field) {
        // Every field change updates the fields for the payment type. Saving is enabled only while the
        // activity has rows.
        activity.updateFieldsForPaymentType();
        if(activity.hasRows()) {
            activity.saveButton.setEnabled(true);
        }
    }
}
