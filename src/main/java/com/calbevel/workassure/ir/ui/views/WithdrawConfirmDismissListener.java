package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class WithdrawConfirmDismissListener implements DialogInterface.OnDismissListener {

    final WithdrawClickListener parent;
    final ConfirmationDialog dialog;

    WithdrawConfirmDismissListener(WithdrawClickListener parent, ConfirmationDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface di) {
        // Runs on every close of the confirmation; a result of 0 leaves the request untouched.
        if (dialog.getResult() != 0) {
            parent.owner.submitWithdraw();
        }
    }
}
