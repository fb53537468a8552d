/*
 * Status spinner listener for TruckStatusDialog that makes the odometer field focusable whenever a
 * status is picked. Clearing the selection changes nothing.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;
import android.widget.AdapterView;

final class StatusSelectedListener
  implements AdapterView.OnItemSelectedListener
{
  final TruckStatusDialog owner;

  StatusSelectedListener(TruckStatusDialog dialog)
  {
    this.owner = dialog;
  }

  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id)
  {
    this.owner.odometerEdit.setFocusable(true);
  }

  @Override
  public final void onNothingSelected(AdapterView parent)
  {
  }
}
