package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.util.StringUtils;

/**
 * ConnectFailedTask: extends PostRunnable and handles a failed connection attempt.
 * Adds 1 to {@code ConnectFailedAttempt} in the CommStatus,
 * then notifies the CommStatus event.
 */
public final class ConnectFailedTask extends PostRunnable {
    final BusinessLogic owner2;

    public ConnectFailedTask(BusinessLogic businessLogic) {
        super(businessLogic);
        this.owner2 = businessLogic;
    }

    /**
     * Set ConnectFailedAttempt to CommStatus
     */
    @Override
    public final void run() {
        String countStr = this.owner2.getCommStatus().getValue("ConnectFailedAttempt");
        /*
         * Get ConnectFailedAttempt from CommStatus first
         * */
        int count;
        // A missing value counts as zero before the increment.
        if ("".equals(countStr)) {
            count = 0;
        } else {
            count = StringUtils.toIntOrZero(countStr);
        }
        /*
         * Add 1 to ConnectFailedAttempt
         * */
        String result = Integer.toString(count + 1);
        BusinessLogic.getInstance().getCommStatus().setValue("ConnectFailedAttempt", result);
        // Notifies only after the new count is stored, so listeners read the updated value.
        this.owner2.broadcastBeep("com.calbevel.workassure.ir.CommStatus", false, false);
    }
}
