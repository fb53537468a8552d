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
    public final void onReceive(Context paramContext, Intent paramIntent) {
        // Only the "ScreenActiveJob" ID opens PendingJobsActivity, passing it on as ScreenId. This
        // starts from the receiver's context, and other IDs are ignored.
        if (paramIntent.hasExtra("ActivityID")) {
            String activityID = paramIntent.getStringExtra("ActivityID");
            if ("ScreenActiveJob".equals(activityID)) {
                Intent intent = new Intent(paramContext, PendingJobsActivity.class);
                intent.putExtra("ScreenId", activityID);
                paramContext.startActivity(intent);
            }
        }
    }
}
