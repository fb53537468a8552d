/*
 * Opens the pending-jobs screen when a broadcast names the active-job screen, and ignores every
 * other broadcast.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActiveJobBroadcastReceiver extends BroadcastReceiver {
    final BaseStructuredActivity activity;

    ActiveJobBroadcastReceiver(BaseStructuredActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Intents without an ActivityID extra are skipped, and the constant-first equals also
        // treats a null value as no match.
        if (intent.hasExtra("ActivityID")) {
            String activityID = intent.getStringExtra("ActivityID");
            if ("ScreenActiveJob".equals(activityID)) {
                Intent pendingJobsIntent = new Intent(context, PendingJobsActivity.class);
                // The matched id is passed on under the ScreenId key.
                pendingJobsIntent.putExtra("ScreenId", activityID);
                context.startActivity(pendingJobsIntent);
            }
        }
    }
}
