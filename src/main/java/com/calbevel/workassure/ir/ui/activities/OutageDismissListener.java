package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;
import android.view.View;

import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;

final class OutageDismissListener implements DialogInterface.OnDismissListener {
    final OutageButtonClickListener parent;
    final View view;

    OutageDismissListener(OutageButtonClickListener parent, View view){
        this.parent = parent;
        this.view = view;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Only when the loading view's result is anything other than RESULT_NO is the answer for
        // the clicked button sent.
        if(parent.activity.loadingView.getResult() != ConfirmationDialog.RESULT_NO) {
            String message = parent.activity.getButtonAnswer(view);
            parent.activity.sendReplyAndFinish(message);
        }
	}
}
