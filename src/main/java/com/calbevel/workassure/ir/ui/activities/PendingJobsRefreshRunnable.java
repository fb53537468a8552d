package com.calbevel.workassure.ir.ui.activities;

/**
 * A full refresh that drops the current adapter and then reloads the data.
 */
final class PendingJobsRefreshRunnable implements Runnable {
    final PendingJobsActivity activity;

    PendingJobsRefreshRunnable(PendingJobsActivity activity){
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.releaseAdapter();
        this.activity.loadData();
	}
}
