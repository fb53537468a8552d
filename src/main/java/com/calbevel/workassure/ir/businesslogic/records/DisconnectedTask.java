package com.calbevel.workassure.ir.businesslogic.records;

/**
 * Disconnected case: marks the communication as disconnected and notifies the CommStatus event.
 */
public final class DisconnectedTask extends PostRunnable {
    final BusinessLogic owner4;

    public DisconnectedTask(BusinessLogic businessLogic) {
        super(businessLogic);
        owner4 = businessLogic;
    }

    /**
     * run(): set IsConnected to 0 means disconnect
     */
    @Override
    public final void run() {
        /*
         * Set IsConnected in CommStatus to 0
         * */
        BusinessLogic.getInstance().getCommStatus().setValue("IsConnected", "0");
        /*
         * Notify CommStatus Event with failed
         * */
        owner4.broadcastBeep("com.calbevel.workassure.ir.CommStatus", true, false);
    }
}
