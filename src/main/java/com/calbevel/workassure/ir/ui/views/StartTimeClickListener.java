/*
 * Opens the dialog's reused start-time picker preset to the current startTime, attaching a new
 * SelectionDismissListener on each click before showing it.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class StartTimeClickListener
  implements View.OnClickListener
{
  final PtoRequestDialog owner;
  
  StartTimeClickListener(PtoRequestDialog paramPtoRequestDialog)
  {
    this.owner = paramPtoRequestDialog;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    this.owner.startTimePicker.setDate(this.owner.startTime);
    this.owner.startTimePicker.setOnDismissListener(new SelectionDismissListener(this));
    this.owner.startTimePicker.show();
  }
}
