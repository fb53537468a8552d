package com.calbevel.workassure.ir.framework.listener;

import com.calbevel.workassure.ir.comm.CommTask;

/**
 * Listener for tasks.
 */
public interface Listener {

    /**
     * Process the task
     * @param task
     */
    public void onMessage(CommTask task);
    
    /**
     * Process the task after a delay
     * @param task
     * @param delay
     */
    public void onMessageDelayed(CommTask task, long delay);

}
