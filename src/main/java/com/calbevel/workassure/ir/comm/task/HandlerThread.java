package com.calbevel.workassure.ir.comm.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import com.calbevel.workassure.ir.comm.CommTask;
import com.calbevel.workassure.ir.framework.listener.Listener;

/**
 * Implementation of the Android Handler thread.
 * 
 */
public final class HandlerThread extends Thread implements Listener {

    private Handler handler;

    private final CountDownLatch handlerReady = new CountDownLatch(1);

    public HandlerThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        // The handler is created here, after Looper.prepare(), so posted tasks run on this thread.
        // Until run() starts, handler is null; callers wait until it is set.
        Looper.prepare();
        handler = new Handler();
        handlerReady.countDown();
        Looper.loop();
    }

    private Handler readyHandler() {
        boolean interrupted = false;
        while (true) {
            try {
                handlerReady.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void onMessageDelayed(CommTask message, long time) {
        // if there is no time, then run this immediately
        if (time <= 0) {
            readyHandler().post(message);
        } else {
            readyHandler().postDelayed(message, time);
        }
    }

    @Override
    public void onMessage(CommTask message) {
        // Cancels any pending posts of this task; it does not run it.
        readyHandler().removeCallbacks(message);
    }
}
