/*
 * OK button handler for DateSelectorDialog; it stores RESULT_OK before dismissing, so code
 * reacting to the dismissal reads it.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {

    final DateSelectorDialog dialog;

    ConfirmClickListener(DateSelectorDialog _dialog) {
        dialog = _dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.result = DateSelectorDialog.RESULT_OK;
        dialog.dismiss();
    }
}
