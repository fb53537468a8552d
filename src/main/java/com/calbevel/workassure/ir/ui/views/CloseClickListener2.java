/*
 * Click handler for TruckStatusDialog's Cancel button that closes the dialog without sending any
 * request.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class CloseClickListener2
  implements View.OnClickListener
{
  final TruckStatusDialog owner;

  CloseClickListener2(TruckStatusDialog dialog)
  {
    this.owner = dialog;
  }

  @Override
  public final void onClick(View view)
  {
    this.owner.dismiss();
  }
}
