/*
 * Runs after the withdrawal confirmation closes and calls submitWithdraw on the owning dialog for
 * any result other than RESULT_NO.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class WithdrawConfirmDismissListener implements DialogInterface.OnDismissListener {

    final WithdrawClickListener parent;
    /**
     * Kept so the result is read from the same confirmation this listener was attached to.
     */
    final ConfirmationDialog dialog;

    WithdrawConfirmDismissListener(WithdrawClickListener parent, ConfirmationDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface di) {
        // Runs on every close of the confirmation; RESULT_NO leaves the request untouched.
        if (dialog.getResult() != ConfirmationDialog.RESULT_NO) {
            parent.owner.submitWithdraw();
        }
    }
}
