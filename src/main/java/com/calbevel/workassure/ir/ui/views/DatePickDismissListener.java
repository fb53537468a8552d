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
    // Only a nonzero result takes the picked date. Otherwise breakDate and the display stay as
    // they were.
    if (this.owner.owner.datePicker.getResult() != 0)
    {
      this.owner.owner.breakDate = this.owner.owner.datePicker.getSelectedDate();
      this.owner.owner.refreshDisplay();
    }
  }
}
