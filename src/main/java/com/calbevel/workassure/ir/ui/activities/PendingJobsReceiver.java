/*
 * Reloads the pending-jobs activity's data on every broadcast it receives. The intent's action and
 * extras are not examined.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PendingJobsReceiver extends BroadcastReceiver {
    final PendingJobsActivity activity;

    PendingJobsReceiver(PendingJobsActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.loadData();
	}
}
