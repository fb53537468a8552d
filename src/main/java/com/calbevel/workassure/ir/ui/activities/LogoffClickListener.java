/*
 * Logs the user off from the master data transfer screen. It sends a LogoffRequest through the
 * service's data source. Only a successful result opens the login screen and then finishes the
 * current activity.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;

final class LogoffClickListener implements View.OnClickListener {

    /**
     * The Activity instance.
     */
    final MasterDataTransferActivity activity;
    
    LogoffClickListener(final MasterDataTransferActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        OperationResult result = activity.service.getDataSource().loadJobSummary(
                new RequestInfo("LogoffRequest"));
        
        // A null result or any status other than Successful leaves the user on the current screen,
        // and nothing else happens here.
        if (result != null && result.getStatus() == ResultState.Successful) {
            // go to login activity
            final Context context = activity;
    
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
    
            // Finishing the activity takes the transfer screen off the back stack, so Back from
            // the login screen does not return to it.
            if (context instanceof Activity) {
                Activity activ = (Activity) context;
                activ.finish();
            }
        }
    }
    
}
