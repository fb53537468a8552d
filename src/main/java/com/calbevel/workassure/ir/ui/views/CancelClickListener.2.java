package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
  final CustomerEmailDialog owner;
  CancelClickListener(CustomerEmailDialog t){owner=t;}
  @Override
  public final void onClick(View view) {
    // Closes without submitting anything.
    owner.dismiss();
  }
}
