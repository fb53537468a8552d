/*
 * Links a ConfirmationDialog back to its CustomerEmailDialog: when the confirmation closes, the
 * owner submits unless the result is RESULT_NO.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
  final CustomerEmailDialog owner;
  final ConfirmationDialog dialog;
  DismissListener(CustomerEmailDialog t, ConfirmationDialog d) {owner=t;dialog=d;}
  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    if(dialog.getResult()!=ConfirmationDialog.RESULT_NO) {owner.submit();}
  }
}
