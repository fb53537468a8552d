/*
 * Makes one connection attempt per run through the context's Connection and reports the result to
 * the context's callback: onConnected on success, or handleConnectFailed with an ExceptionDetail
 * on any exception. schedule posts the task on the context's handler after retryInterval (90000
 * unless setRetryInterval replaced it), and cancel passes the task to the handler's onMessage. The
 * attempt counter carries over between failed runs and goes back to zero only after a successful
 * connect.
 */
package com.calbevel.workassure.ir.comm;

import android.util.Log;

import com.calbevel.workassure.ir.comm.task.TaskContext;
import com.calbevel.workassure.ir.comm.connection.Connection;
import com.calbevel.workassure.ir.framework.model.ContextKind;
import com.calbevel.workassure.ir.framework.model.ExceptionDetail;

final class RetryTimerTask extends CommTask {
    private TaskContext context;
    /**
     * Delay handed to the handler by schedule until setRetryInterval replaces it.
     */
    private long retryInterval = 90000;
    /**
     * Counts the attempts since the last successful connect; a failure never resets it.
     */
    private int retryAttempts = 0;

    public RetryTimerTask(TaskContext context) {
        this.context = context;
    }

    public final void setRetryInterval(long interval) {
        retryInterval = interval;
    }

    private void resetRetryAttempts() {
        retryAttempts = 0;
    }

    @Override
    public final void run() {
        Connection conn = context.getConnection();
        try {
            Log.e("IR-Comm", Thread.currentThread().getName() + ":RetryTimer: Connecting...");
            // Counted before connect so the failure report in the catch includes this attempt;
            // after two failed runs in a row it shows RetryAttempts = 2.
            retryAttempts += 1;
            conn.connect();
            // Reset before onConnected, so the next failed run after a success reports one attempt
            // again.
            resetRetryAttempts();
            // Inform the callback that the connection is established
            context.getCallback().onConnected();
        } catch (Exception ex) {
            ExceptionDetail exceptionDetail = new ExceptionDetail("Connection Exception while connecting to the server ", ex);
            exceptionDetail.putContext(ContextKind.CLASS_METHOD, "RetryTimerTask/run()");
            exceptionDetail.putContext(ContextKind.INSTANCE_VARS, context.toString() + "RetryAttempts = " + retryAttempts + ", _RetryInterval = " + retryInterval);
            exceptionDetail.putContext(ContextKind.lOCAL_VARS, conn);
            this.context.getCallback().handleConnectFailed(exceptionDetail);
        }
    }

    @Override
    public final void schedule() {
        context.getHandler().onMessageDelayed(this, retryInterval);
    }

    @Override
    public final void cancel() {
        context.getHandler().onMessage(this);
    }
}
