/*
 * Opens the owning dialog's end time picker preset to endTime; FirstPickerDismissListener copies
 * the picked time back unless the picker reports RESULT_CANCEL.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class FirstPickerClickListener implements View.OnClickListener {

    final PtoRequestDialog owner;

    FirstPickerClickListener(PtoRequestDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.endTimePicker.setDate(owner.endTime);
        // A new dismiss listener on each click replaces the one set by an earlier click.
        owner.endTimePicker.setOnDismissListener(new FirstPickerDismissListener(this));
        owner.endTimePicker.show();
    }
}
