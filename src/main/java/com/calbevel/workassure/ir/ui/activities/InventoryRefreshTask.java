/*
 * Deferred call that hands its stored intent to the inventory activity's handleIntent when run,
 * for example after being posted to a handler.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Intent;

final class InventoryRefreshTask implements Runnable {
    final InventoryActivity activity;
    final Intent intent;

    InventoryRefreshTask(InventoryActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        activity.handleIntent(intent);
    }
}
