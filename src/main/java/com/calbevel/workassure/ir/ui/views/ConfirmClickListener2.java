/*
 * Click handler that marks a BusinessRulesDialog as confirmed and then closes it.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class ConfirmClickListener2
  implements View.OnClickListener
{
  final BusinessRulesDialog dialog;

  ConfirmClickListener2(BusinessRulesDialog rulesDialog)
  {
    this.dialog = rulesDialog;
  }

  @Override
  public final void onClick(View view)
  {
    // This is stored before dismiss so that a dismiss listener reading the index sees the
    // confirmed value.
    this.dialog.selectedIndex = BusinessRulesDialog.RESULT_OK;
    this.dialog.dismiss();
  }
}
