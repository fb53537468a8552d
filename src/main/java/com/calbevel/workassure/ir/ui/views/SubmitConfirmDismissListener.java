package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class SubmitConfirmDismissListener implements DialogInterface.OnDismissListener {

    final SubmitClickListener parent;
    final ConfirmationDialog dialog;

    SubmitConfirmDismissListener(SubmitClickListener parent, ConfirmationDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface di) {
        // Dismissal fires on any close; only a result other than RESULT_NO from the confirmation
        // submits the request.
        if (dialog.getResult() != ConfirmationDialog.RESULT_NO) {
            parent.owner.submitRequest();
        }
    }
}
