/*
 * Signals a failed connection to the host, carrying a detail message and the underlying cause.
 */
package com.calbevel.workassure.ir.comm.connection;

import com.calbevel.workassure.ir.framework.FrameworkException;

/**
 * Exception that signals that connection to host is un-successful. 
 * 
 */
public final class ConnectionException extends FrameworkException {

    private static final long serialVersionUID = 1L;

    /**
     * Private, so outside code must always supply a cause.
     */
    private ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
