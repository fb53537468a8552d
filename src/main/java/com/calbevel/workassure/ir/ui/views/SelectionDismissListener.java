package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class SelectionDismissListener implements DialogInterface.OnDismissListener {

    final StartTimeClickListener owner;

    SelectionDismissListener(StartTimeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Any picker result other than RESULT_CANCEL counts as confirmed; on RESULT_CANCEL the
        // earlier start time and display stay unchanged.
        if (owner.owner.startTimePicker.getResult() != TimePickerDialog.RESULT_CANCEL) {
            owner.owner.startTime = owner.owner.startTimePicker.getDate();
            owner.owner.refreshDisplay();
        }
    }
}
