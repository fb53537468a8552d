package com.calbevel.workassure.ir.ui.views;

import android.widget.TimePicker;

/**
 * Copies each hour and minute picked in the dialog's TimePicker into its selectedDate, with
 * seconds set to zero.
 */
final class DialogTimeChangedListener implements TimePicker.OnTimeChangedListener 
{
    final TimePickerDialog dialog;

    DialogTimeChangedListener(TimePickerDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void onTimeChanged(TimePicker itp, int timeOfDay, int minutes) 
    {
    	// Changes made before setDate has stored a date are dropped.
    	if (dialog.selectedDate != null)
    	{
       		dialog.selectedDate.setHours(timeOfDay);
    		dialog.selectedDate.setMinutes(minutes);
    		// Picking 14:05 turns the stored day into 14:05:00; the date and milliseconds are left
    		// as they were.
    		dialog.selectedDate.setSeconds(0);
    	}
    }
}
