/*
 * Reloads the schedule activity's data each time its dialog is dismissed, whatever closed that
 * dialog.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

final class ScheduleDismissListener implements DialogInterface.OnDismissListener {
    final ScheduleActivity activity;
    ScheduleDismissListener(ScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.loadData();
    }
}
