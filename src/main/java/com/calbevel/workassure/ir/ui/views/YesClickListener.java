/*
 * Marks a ConfirmationDialog's result as RESULT_YES and then dismisses it.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class YesClickListener implements View.OnClickListener {
  final ConfirmationDialog dialog;

  YesClickListener(ConfirmationDialog dialog2) {
    dialog = dialog2;
  }

  @Override
  public final void onClick(View v) {
    // The result is set first because dismiss listeners such as DismissListener read it to decide
    // whether to submit.
    dialog.result = ConfirmationDialog.RESULT_YES;
    dialog.dismiss();
  }
}
