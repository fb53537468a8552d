package com.calbevel.workassure.ir.businesslogic.records;

import android.util.Log;

import com.calbevel.workassure.ir.comm.CommTask;

import java.util.Calendar;

/**
 * Timer that periodically runs the jeopardy refresh on the business logic handler.
 */
final class JeopardyTimer extends CommTask {
    /**
     * The interval of the timer in seconds, default value is 60 seconds
     */
    private long intervalSeconds = 60;
    boolean idle = true;

    @Override
    public final void run() {
        BusinessLogic.getInstance().refreshSessionStatus();
    }

    /**
     * Stops the timer.
     */
    @Override
    public final void cancel() {
        // Also clears idle, so the next schedule fires at once instead of waiting for the
        // minute boundary.
        idle = true;
        Log.e("IR-Jeopardy Timer", "Off");
        BusinessLogic.getInstance().handler.removeCallbacks(this);
    }

    /**
     * Starts the timer: runs at once when idle, otherwise at the start of the next minute.
     */
    @Override
    public final void schedule() {
        long interval;

        if (idle) {
            interval = 0;
        } else {
            // Waits until the next minute boundary, e.g. at second 42 the delay is (60 - 42) *
            // 1000 = 18000 ms.
            interval = (intervalSeconds - Calendar.getInstance().get(Calendar.SECOND)) * 1000;
        }
        idle = false;
        Log.e("IR-Jeopardy Timer", "On, Interval: " + interval);
        // run executes on this handler's thread.
        BusinessLogic.getInstance().handler.postDelayed(this, interval);
    }

}
