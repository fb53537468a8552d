/*
 * Connects a BaseActivity to its bound service. On connect it marks the activity bound, stores the
 * service taken from the ServiceBinder, and lets the activity finish if the service has stopped.
 * Then, unless flag is set, it posts an OutageRefreshRunnable and calls onServiceBound.
 * Disconnecting clears service but leaves bound as it was.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calbevel.workassure.ir.businesslogic.api.ServiceBinder;

final class BaseServiceConnection implements ServiceConnection {
    final BaseActivity activity;

    BaseServiceConnection(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.service = null;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.bound = true;
        activity.service = ((ServiceBinder)binder).getService();
        activity.finishIfServiceStopped();
        if (!activity.flag) {
            activity.handler.post(new OutageRefreshRunnable(this));

            activity.onServiceBound();
        }
    }
}
