/*
 * Dialog button handler tied to a CustomerEmailDialog; its onClick takes no action, whichever
 * button is pressed.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    final CustomerEmailDialog owner;

    NoOpDialogClickListener(CustomerEmailDialog _owner) {
        owner = _owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // noop
    }
}
