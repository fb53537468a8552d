package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

/**
 * Copies the picked date into breakDate when the picker closes.
 */
final class DatePickDismissListener
  implements DialogInterface.OnDismissListener
{
  final DatePickClickListener owner;
  
  DatePickDismissListener(DatePickClickListener paramDatePickClickListener)
  {
    this.owner = paramDatePickClickListener;
  }
  
  @Override
  public final void onDismiss(DialogInterface paramDialogInterface)
  {
    // Only a result other than RESULT_CANCEL takes the picked date. Otherwise breakDate and the
    // display stay as they were.
    if (this.owner.owner.datePicker.getResult() != DateSelectorDialog.RESULT_CANCEL)
    {
      this.owner.owner.breakDate = this.owner.owner.datePicker.getSelectedDate();
      this.owner.owner.refreshDisplay();
    }
  }
}
