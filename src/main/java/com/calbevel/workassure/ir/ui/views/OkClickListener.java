/*
 * Click handler for the time picker dialog's OK button: it records RESULT_OK before dismissing, so
 * dismiss listeners see the confirmed result.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class OkClickListener implements View.OnClickListener 
{
        
    final TimePickerDialog dialog;    
    
    OkClickListener(TimePickerDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void onClick(View v) 
    {
        dialog.result = TimePickerDialog.RESULT_OK;
        dialog.dismiss();
    }
}
