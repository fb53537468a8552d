/*
 * Reloads the schedule activity's data whenever the dialog this listener is attached to is
 * dismissed, however that dialog was closed.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

final class ScheduleDialogDismissListener implements DialogInterface.OnDismissListener {
    final ScheduleActivity activity;
    ScheduleDialogDismissListener(ScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.loadData();
    }
}
