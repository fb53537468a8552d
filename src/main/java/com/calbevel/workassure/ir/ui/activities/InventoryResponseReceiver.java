/*
 * Reloads inventory data when a broadcast's "Response" extra equals "InventoryResponse"; every
 * other broadcast is ignored.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class InventoryResponseReceiver extends BroadcastReceiver {
    final InventoryActivity activity;

    InventoryResponseReceiver(InventoryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("Response") && "InventoryResponse".equals(intent.getStringExtra("Response")))
            activity.loadData();
    }
}
