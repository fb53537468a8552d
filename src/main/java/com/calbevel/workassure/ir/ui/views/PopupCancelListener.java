/*
 * Cancel handler for StatusPopupDialog2 that records RESULT_CANCELLED in its result field and then
 * dismisses it.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class PopupCancelListener
  implements View.OnClickListener
{
  final StatusPopupDialog2 owner;

  PopupCancelListener(StatusPopupDialog2 dialog)
  {
    this.owner = dialog;
  }

  @Override
  public final void onClick(View view)
  {
    // This is set before dismiss so that code reading getResult afterwards sees the cancellation.
    this.owner.result = StatusPopupDialog2.RESULT_CANCELLED;
    this.owner.dismiss();
  }
}
