/*
 * Bundles what a communication task needs: the Listener that schedules it, the Connection it talks
 * over and the CommunicationManager to call back. The public constructor sets only the listener,
 * so connection and callback stay null until their setters run.
 */
package com.calbevel.workassure.ir.comm.task;

import com.calbevel.workassure.ir.comm.CommunicationManager;
import com.calbevel.workassure.ir.comm.connection.Connection;
import com.calbevel.workassure.ir.framework.listener.Listener;

/**
 * Context of the {@link com.calbevel.workassure.ir.comm.CommTask}. Context consists of respective thread/handler and connection.
 * 
 */
public final class TaskContext {

    /**
     * Fixed at construction; there is no setter for it.
     */
    private Listener handler;
    private Connection connection;
    private CommunicationManager callback;

    public TaskContext(Listener handler) {
        this.handler = handler;
    }

    private TaskContext(Listener handler, Connection connection, CommunicationManager callback) {
        this.handler = handler;
        this.connection = connection;
        this.callback = callback;
    }

    public void setCallback(CommunicationManager callback) {
        this.callback = callback;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public Listener getHandler() {
        return handler;
    }

    public CommunicationManager getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        // The callback is left out of this text.
        return "TaskContext [_Conn=" + connection + ", _Handler=" + handler + "]";
    }
}
