/*
 * Reloads the schedule data only when a broadcast carries a "Response" extra equal to
 * "PTOResponse" while the activity shows "ScreenPTOSchedule". Calling equals on the constants
 * keeps a null extra or screen name from throwing.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScheduleResponseReceiver  extends BroadcastReceiver {
    final ScheduleActivity activity;
    ScheduleResponseReceiver(ScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(intent.hasExtra("Response")) {
            String response = intent.getStringExtra("Response");
            if("PTOResponse".equals(response) && "ScreenPTOSchedule".equals(this.activity.screenName)) {
                this.activity.loadData();
            }

        }
    }
}
