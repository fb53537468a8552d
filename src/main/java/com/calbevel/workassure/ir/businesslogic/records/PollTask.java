/*
 * When run, asks the business logic singleton to send its out-queue status. The stored owner
 * reference is not used by run.
 */
package com.calbevel.workassure.ir.businesslogic.records;

public final class PollTask extends PostRunnable {
    final BusinessLogic owner6;

    public PollTask(BusinessLogic businessLogic) {
        super(businessLogic);
        this.owner6 = businessLogic;
    }

    @Override
    public final void run() { BusinessLogic.getInstance().sendOutQueueStatus(); }
}
