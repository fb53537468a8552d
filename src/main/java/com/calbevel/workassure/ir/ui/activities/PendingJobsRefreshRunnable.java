package com.calbevel.workassure.ir.ui.activities;

/**
 * A full refresh that cancels any pending delayed refresh and then reloads the data.
 */
final class PendingJobsRefreshRunnable implements Runnable {
    final PendingJobsActivity activity;

    PendingJobsRefreshRunnable(PendingJobsActivity activity){
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.cancelPendingRefresh();
        this.activity.loadData();
	}
}
