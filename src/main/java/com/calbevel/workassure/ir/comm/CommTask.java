package com.calbevel.workassure.ir.comm;

/**
 * A Runnable that posts itself through schedule and withdraws a pending post through cancel.
 * baseDelay is always 0 here.
 */
public abstract class CommTask implements Runnable {
    protected final long baseDelay;
    public CommTask() {
        this.baseDelay = 0;
    }

    public abstract void cancel();
    public abstract void schedule();
}
