/*
 * Click handler for a time picker dialog's cancel button: it sets the dialog's result to
 * RESULT_CANCEL before dismissing, so dismiss listeners read that result.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class CancelClickListener3 implements View.OnClickListener 
{
    final TimePickerDialog dialog;

    CancelClickListener3(TimePickerDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void onClick(View v) 
    {
        dialog.result = TimePickerDialog.RESULT_CANCEL;
        dialog.dismiss();
    }
}
