/*
 * Copies each date picked in the DatePicker into the dialog's selectedDate and keeps it no earlier
 * than minDate.
 */
package com.calbevel.workassure.ir.ui.views;

import android.widget.DatePicker;

import java.util.Date;

final class DateChangeListener implements DatePicker.OnDateChangedListener {

    final DateSelectorDialog dialog;

    DateChangeListener(DateSelectorDialog _dialog) {
        dialog = _dialog;
    }

    @Override
    public final void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

        // The day is set to 1 first so month changes cannot roll over: Jan 31 moved to a 28-day
        // February would otherwise become March 3.
        dialog.selectedDate.setDate(1);
        dialog.selectedDate.setYear(year - 1900);
        dialog.selectedDate.setMonth(monthOfYear);
        dialog.selectedDate.setDate(dayOfMonth);

        // keep the selection from going before the minimum date
        if (dialog.selectedDate.getTime() < dialog.minDate.getTime()) {
            dialog.selectedDate = (Date) dialog.minDate.clone();
            dialog.updateDatePicker(dialog.selectedDate);
        }

    }
}
