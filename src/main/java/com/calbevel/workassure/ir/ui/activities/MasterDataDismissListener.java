package com.calbevel.workassure.ir.ui.activities;

import android.content.DialogInterface;

import com.calbevel.workassure.ir.ui.views.DateRangeDialog;

/**
 * Runs when the master-data loading dialog closes and either cancels or moves on to the next
 * screen.
 */
final class MasterDataDismissListener implements DialogInterface.OnDismissListener {

    /**
     * The Activity instance.
     */
    final MasterDataTransferActivity activity;
    
    MasterDataDismissListener(final MasterDataTransferActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Move to the next screen
        if (activity.loadingDialog.getResult() == DateRangeDialog.RESULT_CANCEL) {
            // When the dialog reports RESULT_CANCEL, the cancel handler runs instead of moving on,
            // with a null view.
            activity.cancelClickListener.onClick(null);
        } else {    
            // Work orders are subscribed only if the dialog is no longer showing.
            if (!activity.loadingDialog.isShowing()) {
                activity.subscribeWorkOrders();
            }
            // The state is set before routing, so routing runs with state 10.
            activity.state = 10;
            activity.routeToNextScreen();
        }
    }
    
}
