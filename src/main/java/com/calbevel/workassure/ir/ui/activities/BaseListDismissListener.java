package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

final class BaseListDismissListener implements DialogInterface.OnDismissListener {
    final BaseListActivity activity;

    BaseListDismissListener(BaseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Only a result of -1 applies the sort. The choice is stored in the session before the
        // sort is applied.
        if (activity.sortDialog.getSelectedIndex() == -1) {
            activity.saveSessionSort(activity.sortDialog.getSelectedOption().getItemId(), activity.sortDialog.isAscending());
            activity.applySort(activity.sortDialog.getSelectedOption(), activity.sortDialog.isAscending());
        }
    }
}
