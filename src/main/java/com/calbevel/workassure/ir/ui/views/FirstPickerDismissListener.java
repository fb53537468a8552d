package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class FirstPickerDismissListener implements DialogInterface.OnDismissListener {

    final FirstPickerClickListener owner;

    FirstPickerDismissListener(FirstPickerClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Only a result other than RESULT_CANCEL copies the picker value into endTime and redraws;
        // otherwise endTime is kept.
        if (owner.owner.endTimePicker.getResult() != TimePickerDialog.RESULT_CANCEL) {
            owner.owner.endTime = owner.owner.endTimePicker.getDate();
            owner.owner.refreshDisplay();
        }
    }
}
