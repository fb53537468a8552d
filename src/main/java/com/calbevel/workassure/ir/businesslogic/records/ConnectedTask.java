package com.calbevel.workassure.ir.businesslogic.records;

/**
 * ConnectedTask, handle case of data communication successful.
 */
final class ConnectedTask extends PostRunnable {
    final BusinessLogic owner3;

    ConnectedTask(BusinessLogic businessLogic) {
        super(businessLogic);
        this.owner3 = businessLogic;
    }

    @Override
    public final void run() {
        /*
         * Get CommStatus, and set IsConnected field "1"
         * */
        BusinessLogic.getInstance().getCommStatus().setValue("IsConnected", "1");
        /*
         * Reset the ConnectFailedAttempt to 0
         * */
        BusinessLogic.getInstance().getCommStatus().setValue("ConnectFailedAttempt", "0");
        // A successful connection clears the signal measurement fail counts together with the
        // connect failure count.
        BusinessLogic.getInstance().clearSignalMeasureFailCounts();
        // Notifies after both values are written, so listeners see the complete state.
        owner3.broadcastBeep("com.calbevel.workassure.ir.CommStatus", true, true);
    }
}
