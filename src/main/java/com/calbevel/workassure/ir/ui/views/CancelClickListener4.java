/*
 * Click handler bound to one CustomerEmailDialog; each click dismisses that dialog and does
 * nothing else.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class CancelClickListener4 implements View.OnClickListener {
  final CustomerEmailDialog owner;
  CancelClickListener4(CustomerEmailDialog t){owner=t;}
  @Override
  public final void onClick(View view) {
    // Closes without submitting anything.
    owner.dismiss();
  }
}
