package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;
import android.view.View;

final class OutageDismissListener implements DialogInterface.OnDismissListener {
    final OutageButtonClickListener parent;
    final View view;

    OutageDismissListener(OutageButtonClickListener parent, View view){
        this.parent = parent;
        this.view = view;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Only when the loading view's state is anything other than 0 is the answer for the
        // clicked button sent.
        if(parent.activity.loadingView.getResult() != 0) {
            String message = parent.activity.getButtonAnswer(view);
            parent.activity.sendReplyAndFinish(message);
        }
	}
}
