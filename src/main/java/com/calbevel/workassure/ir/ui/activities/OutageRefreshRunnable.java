/*
 * Runnable that, when run, calls onRequestReady on the activity held by the given service
 * connection.
 */
package com.calbevel.workassure.ir.ui.activities;

final class OutageRefreshRunnable implements Runnable {

    /**
     * The owning instance.
     */
    final BaseServiceConnection owner;
    
    OutageRefreshRunnable(final BaseServiceConnection owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        owner.activity.onRequestReady();
    }
    
}
