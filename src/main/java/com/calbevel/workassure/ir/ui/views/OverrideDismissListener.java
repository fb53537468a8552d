/*
 * Dismiss handler for the rules dialog that TruckStatusDialog.submitUpdate opens after a refused
 * update. It decides whether to resend that update with the override input.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class OverrideDismissListener
  implements DialogInterface.OnDismissListener
{
  final TruckStatusDialog owner;
  final BusinessRulesDialog dialog;
  /**
   * Taken from result.hasFailures(); when true, closing the rules dialog never resends.
   */
  final boolean skipOverride;

  OverrideDismissListener(TruckStatusDialog truckStatusDialog, BusinessRulesDialog rulesDialog, boolean skip)
  {
    this.owner = truckStatusDialog;
    this.dialog = rulesDialog;
    this.skipOverride = skip;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface)
  {
    // resend with the override flag unless the messages cannot be overridden
    if (this.dialog.getSelectedIndex() != BusinessRulesDialog.RESULT_NO && !this.skipOverride)
    {
      this.owner.submitUpdate(true);
    }
  }
}
