/*
 * Shows a TruckStatusDialog, built on the receiving context, for each broadcast whose Response
 * extra is TruckUpdate.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevel.workassure.ir.ui.views.TruckStatusDialog;

final class TruckUpdateBroadcastReceiver extends BroadcastReceiver {
    final BaseStructuredActivity activity;

    TruckUpdateBroadcastReceiver(BaseStructuredActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("Response") && "TruckUpdate".equals(intent.getStringExtra("Response"))) {
            // A new dialog is created for each broadcast, so two broadcasts show two dialogs.
            new TruckStatusDialog(context).show();
        }
    }
}
