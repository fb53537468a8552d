/*
 * Keeps the dialog's ViewSwitcher in step with the day-off radio button: checked selects the days
 * layout and unchecked the break layout, and showNext runs only when the other child is current.
 */
package com.calbevel.workassure.ir.ui.views;

import android.widget.CompoundButton;

import com.calbevel.workassure.ir.R;

final class TypeCheckedListener
  implements CompoundButton.OnCheckedChangeListener
{
  final PtoRequestDialog owner;
  
  TypeCheckedListener(PtoRequestDialog paramPtoRequestDialog)
  {
    this.owner = paramPtoRequestDialog;
  }
  
  @Override
  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean isChecked)
  {
    int i = !isChecked ? R.id.break_layout : R.id.days_layout;
    if (this.owner.typeSwitcher.getCurrentView().getId() != i) {
      this.owner.typeSwitcher.showNext();
    }
  }
}
