/*
 * Handles the withdraw dialog's OK button by asking for confirmation first; the withdrawal itself
 * happens in WithdrawConfirmDismissListener after the confirmation closes.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.ui.PhraseHelper;

final class WithdrawClickListener implements View.OnClickListener {

    final PtoWithdrawDialog owner;

    WithdrawClickListener(PtoWithdrawDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // A new confirmation on each click, so its result never carries over from an earlier one.
        ConfirmationDialog confirm = new ConfirmationDialog(owner.getContext());
        confirm.setMessage(PhraseHelper.getPhrase("MsgConfirmReqWithdraw", "Are you sure you want to withdraw this request?"));
        confirm.setOnDismissListener(new WithdrawConfirmDismissListener(this, confirm));
        confirm.show();
    }
}
