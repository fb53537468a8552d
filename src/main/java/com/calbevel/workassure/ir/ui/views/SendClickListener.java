/*
 * Send button handler for TruckStatusDialog; each click submits the update once, without the
 * override flag.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class SendClickListener
  implements View.OnClickListener
{
  final TruckStatusDialog owner;

  SendClickListener(TruckStatusDialog dialog)
  {
    this.owner = dialog;
  }

  @Override
  public final void onClick(View view)
  {
    this.owner.submitUpdate(false);
  }
}
