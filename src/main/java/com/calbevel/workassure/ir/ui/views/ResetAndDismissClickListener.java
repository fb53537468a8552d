package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class ResetAndDismissClickListener implements View.OnClickListener {

    final BusinessRulesDialog owner;

    ResetAndDismissClickListener(BusinessRulesDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Set before dismiss so anything reading selectedIndex on dismissal sees RESULT_NO.
        owner.selectedIndex = BusinessRulesDialog.RESULT_NO;
        owner.dismiss();
    }
}
