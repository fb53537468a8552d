/*
 * Dialog button handler that saves the activity's data and runs the given dismiss listener, as if
 * the dialog had closed, only when saveAll reports success, so a failed save keeps the flow where
 * it is.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import android.content.DialogInterface;

import com.calbevel.workassure.ir.ui.activities.BaseStructuredActivity;

final class ConfirmClickListener
  implements DialogInterface.OnClickListener
{
  final MenuManager owner;
  final BaseStructuredActivity activity;
  final DialogInterface.OnDismissListener dismissListener;
  
  ConfirmClickListener(MenuManager owner, BaseStructuredActivity activity, DialogInterface.OnDismissListener dismissListener)
  {
    this.owner = owner;
    this.activity = activity;
    this.dismissListener = dismissListener;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    if (this.activity.saveAll()) {
      this.dismissListener.onDismiss(null);
    }
  }
}
