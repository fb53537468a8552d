package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class SelectionDismissListener implements DialogInterface.OnDismissListener {

    final StartTimeClickListener owner;

    SelectionDismissListener(StartTimeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Any nonzero picker result counts as confirmed; on 0 the earlier start time and display
        // stay unchanged.
        if (owner.owner.startTimePicker.getResult() != 0) {
            owner.owner.startTime = owner.owner.startTimePicker.getDate();
            owner.owner.refreshDisplay();
        }
    }
}
