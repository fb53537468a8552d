package com.calbevel.workassure.ir.comm;

/**
 * A Runnable that posts itself through scheduleNow or scheduleDelayed. baseDelay is always 0 here.
 */
public abstract class CommTask implements Runnable {
    protected final long baseDelay;
    public CommTask() {
        this.baseDelay = 0;
    }

    public abstract void scheduleNow();
    public abstract void scheduleDelayed();
}
