/*
 * Closes the given activity from a dialog button, but only once the holder's activity reports that
 * its message was sent.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;

final class ActivityFinishClickListener implements DialogInterface.OnClickListener {
    final ShowServiceMessageRunnable holder;
    final Activity activity;

    ActivityFinishClickListener(ShowServiceMessageRunnable holder, Activity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // messageSent is read at click time, so a click before the send leaves the activity open.
        if (this.holder.activity.messageSent) {
            this.activity.finish();
        }
    }
}
