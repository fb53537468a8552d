/*
 * Opens the owning dialog's shared date picker preset to its current breakDate, attaching a new
 * DatePickDismissListener on every click so the picked date returns to the dialog.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class DatePickClickListener
  implements View.OnClickListener
{
  final PtoRequestDialog owner;
  
  DatePickClickListener(PtoRequestDialog paramPtoRequestDialog)
  {
    this.owner = paramPtoRequestDialog;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    this.owner.datePicker.setSelectedDate(this.owner.breakDate);
    this.owner.datePicker.setOnDismissListener(new DatePickDismissListener(this));
    this.owner.datePicker.show();
  }
}
