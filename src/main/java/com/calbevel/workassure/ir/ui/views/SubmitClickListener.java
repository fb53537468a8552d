/*
 * Handles the request dialog's submit button: when validateInput passes it asks for confirmation,
 * and SubmitConfirmDismissListener calls submitRequest on dismissal unless the answer was
 * RESULT_NO.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.ui.PhraseHelper;

final class SubmitClickListener implements View.OnClickListener {

    final PtoRequestDialog owner;

    SubmitClickListener(PtoRequestDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // A failed validation shows no confirmation and leaves the dialog open.
        if (owner.validateInput()) {
            ConfirmationDialog confirm = new ConfirmationDialog(owner.getContext());
            confirm.setMessage(PhraseHelper.getPhrase("MsgConfirmRequest", "Are you sure you want to make this request?"));
            confirm.setOnDismissListener(new SubmitConfirmDismissListener(this, confirm));
            confirm.show();
        }
    }
}
