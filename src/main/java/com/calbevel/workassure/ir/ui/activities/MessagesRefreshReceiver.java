/*
 * Reloads the messages screen's data whenever any broadcast reaches it, without looking at the
 * intent or its action.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MessagesRefreshReceiver extends BroadcastReceiver {

    /**
     * The Activity instance.
     */
    final MessagesActivity activity;
    
    MessagesRefreshReceiver(final MessagesActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(final Context ctxt, final Intent intent) {
        activity.loadData();
    }
    
}
