/*
 * Dismisses the PtoWithdrawDialog given at construction on each click; no withdrawal request is
 * sent.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final PtoWithdrawDialog owner;

    CloseClickListener(PtoWithdrawDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.dismiss();
    }
}
