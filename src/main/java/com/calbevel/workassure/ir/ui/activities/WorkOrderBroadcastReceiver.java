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
    public final void onReceive(Context paramContext, Intent paramIntent) {
        // Without the extra, nothing happens. Any value other than "1" counts as not the current
        // work order.
        if (paramIntent.hasExtra("IsCurrentWorkOrder")) {
            boolean bool = paramIntent.getStringExtra("IsCurrentWorkOrder").equals("1");
            if (this.activity.shouldReload(bool)) {
                this.activity.refreshStatusAndScreen();
            }
        }
    }
}
