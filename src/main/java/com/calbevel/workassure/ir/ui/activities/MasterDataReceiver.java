package com.calbevel.workassure.ir.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;

/**
 * Listens for the "com.calbevel.workassure.ir.MasterData" broadcast. It shows an error extra if
 * present; otherwise it moves on once the session marks master data as received.
 */
final class MasterDataReceiver extends BroadcastReceiver {

    /**
     * The Activity instance.
     */
    final MasterDataTransferActivity activity;
    
    MasterDataReceiver(final MasterDataTransferActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Get the intent action
        final String action = intent.getAction();

        // Broadcasts with any other action are ignored.
        if (action.equals("com.calbevel.workassure.ir.MasterData")) {
            // Check for error in report
            if (intent.hasExtra("MasterDataError")) {
                final String errorMsg =
                        intent.getStringExtra("MasterDataError");

                activity.showMessage(errorMsg);
            } else {
                // Progress depends on the first SessionInfo record. If there is no record, or the
                // flag is anything but "1", the screen keeps waiting for another broadcast.
                Lookup session = PhraseHelper.queryFirstRecord(
                        activity.service.getDataSource(), "SessionInfo");

                if (session != null
                        && session.getValue("IsMasterDataReceived").equals("1")) {

                    // The phrase cache is reloaded before routing, once the new master data is in
                    // place.
                    PhraseHelper.loadPhraseCache();

                    // Move to the next screen
                    activity.state = 20;
                    activity.routeToNextScreen();
                }
            }
        }
    }

}
