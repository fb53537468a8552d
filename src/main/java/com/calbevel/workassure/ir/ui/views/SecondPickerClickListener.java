package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class SecondPickerClickListener implements View.OnClickListener {

    final PtoRequestDialog owner;

    SecondPickerClickListener(PtoRequestDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Opens the picker on the current dayDate; the listener set next replaces any earlier one.
        owner.datePicker.setSelectedDate(owner.dayDate);
        owner.datePicker.setOnDismissListener(new SecondPickerDismissListener(this));
        owner.datePicker.show();
    }
}
