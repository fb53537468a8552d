package com.calbevel.workassure.ir.comm.task;

import android.os.Handler;
import android.os.Looper;

import com.calbevel.workassure.ir.comm.CommTask;
import com.calbevel.workassure.ir.framework.listener.Listener;

/**
 * Implementation of the Android Handler thread.
 * 
 */
public final class HandlerThread extends Thread implements Listener {

    private Handler handler;

    public HandlerThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        // The handler is created here, after Looper.prepare(), so posted tasks run on this thread.
        // Until run() starts, handler is null.
        Looper.prepare();
        handler = new Handler();
        Looper.loop();
    }

    @Override
    public void onMessageDelayed(CommTask message, long time) {
        // if there is no time, then run this immediately
        if (time <= 0) {
            handler.post(message);
        } else {
            handler.postDelayed(message, time);
        }
    }

    @Override
    public void onMessage(CommTask message) {
        // Cancels any pending posts of this task; it does not run it.
        handler.removeCallbacks(message);
    }
}
