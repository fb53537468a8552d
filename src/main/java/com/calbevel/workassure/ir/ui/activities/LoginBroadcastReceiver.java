/*
 * Login screen receiver for two broadcast actions: a comm status change refreshes the server
 * status, and a response makes the activity check the session status with false. The two checks
 * are independent.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LoginBroadcastReceiver extends BroadcastReceiver {
    final LoginActivity activity;

    LoginBroadcastReceiver(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.calbevel.workassure.ir.CommStatus"))
            activity.updateServerStatus();

        if (intent.getAction().equals("com.calbevel.workassure.ir.Response"))
            activity.checkSessionStatus(false);
    }
}
