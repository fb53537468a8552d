package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class SecondPickerDismissListener implements DialogInterface.OnDismissListener {

    final SecondPickerClickListener owner;

    SecondPickerDismissListener(SecondPickerClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // A result other than RESULT_CANCEL means confirmed: dayDate takes the picker value and
        // the display refreshes; RESULT_CANCEL leaves dayDate.
        if (owner.owner.datePicker.getResult() != DateSelectorDialog.RESULT_CANCEL) {
            owner.owner.dayDate = owner.owner.datePicker.getSelectedDate();
            owner.owner.refreshDisplay();
        }
    }
}
