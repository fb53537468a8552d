package com.calbevel.workassure.ir.businesslogic.records;

/**
 * The class extends PostRunnable and lets the business logic process
 * its queued messages.
 *
 * @see PostRunnable
 */
final class RefreshTask extends PostRunnable {
    final BusinessLogic owner5;

    RefreshTask(BusinessLogic businessLogic) {
        super(businessLogic);
        this.owner5 = businessLogic;
    }

    /**
     * All work goes through the BusinessLogic singleton; owner5 is only stored.
     */
    @Override
    public final void run() {
        /*
         * Process queued messages.
         * */
        BusinessLogic.getInstance().processQueuedMessages();
    }
}
