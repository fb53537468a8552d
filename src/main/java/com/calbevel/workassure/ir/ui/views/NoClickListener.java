/*
 * Marks a ConfirmationDialog's result as RESULT_NO and then dismisses it.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class NoClickListener implements View.OnClickListener {
  final ConfirmationDialog dialog;

  NoClickListener(ConfirmationDialog dialog2) {
    dialog = dialog2;
  }

  @Override
  public final void onClick(View v) {
    // The result is set before dismiss so that dismiss listeners read the final answer.
    dialog.result = ConfirmationDialog.RESULT_NO;
    dialog.dismiss();
  }
}
