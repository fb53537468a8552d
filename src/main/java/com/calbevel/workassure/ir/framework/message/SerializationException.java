/*
 * Exception MessageFormatter throws for a null or unknown transaction name and for any failure
 * while building or parsing a message, optionally carrying the cause.
 */
package com.calbevel.workassure.ir.framework.message;

import com.calbevel.workassure.ir.framework.FrameworkException;

public final class SerializationException extends FrameworkException {
    private static final long serialVersionUID = 5416864773181120425L;

    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
