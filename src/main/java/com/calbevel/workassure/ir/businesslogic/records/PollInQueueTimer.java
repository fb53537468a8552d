package com.calbevel.workassure.ir.businesslogic.records;

import android.util.Log;
import com.calbevel.workassure.ir.comm.CommTask;

/** Simple heartbeat to process current item in the incoming queue */
final class PollInQueueTimer extends CommTask {
    private boolean scheduled;
    /**
     * Delay in milliseconds. postDelayed fires once and run does not post again, so every tick
     * needs another schedule call.
     */
    private long intervalMillis = 2000L;

    public final boolean isScheduled() {
        return scheduled;
    }

    @Override
    public final void run() {
        BusinessLogic.getInstance().resumeQueueProcessing();
    }

    @Override
    public final void schedule() {
        scheduled = true;
        // Logged at error level so the on/off state always shows in the log.
        Log.e("IR-PollInQueue Timer", "On, Interval: " + intervalMillis);
        BusinessLogic.getInstance().handler.postDelayed(this, intervalMillis);
    }

    @Override
    public final void cancel() {
        // Turns the timer off: it clears the flag and removes any pending post.
        scheduled = false;
        Log.e("IR-PollInQueue Timer", "Off");
        BusinessLogic.getInstance().handler.removeCallbacks(this);
    }
}
