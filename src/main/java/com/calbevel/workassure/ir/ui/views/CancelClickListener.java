/*
 * Cancel button handler for DateSelectorDialog; it records RESULT_CANCEL before dismissing, so
 * code reacting to the dismissal sees that result.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final DateSelectorDialog dialog;

    CancelClickListener(DateSelectorDialog _dialog) {
        dialog = _dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.result = DateSelectorDialog.RESULT_CANCEL;
        dialog.dismiss();
    }
}
