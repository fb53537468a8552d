/*
 * Refreshes status and screen when a work-order broadcast arrives and shouldReload agrees.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WorkOrderBroadcastReceiver extends BroadcastReceiver {
    final BaseStructuredActivity activity;

    WorkOrderBroadcastReceiver(BaseStructuredActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("IsCurrentWorkOrder")) {
            // Only the value 1 gives true; any other value, such as 0, gives false before it is
            // passed to shouldReload.
            boolean bool = intent.getStringExtra("IsCurrentWorkOrder").equals("1");
            if (this.activity.shouldReload(bool)) {
                this.activity.refreshStatusAndScreen();
            }
        }
    }
}
