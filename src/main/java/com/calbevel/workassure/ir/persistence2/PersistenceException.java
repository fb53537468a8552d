/*
 * Signals a failed node persistence operation, carrying a detail message and, when available, the
 * underlying cause.
 */
package com.calbevel.workassure.ir.persistence2;

import com.calbevel.workassure.ir.framework.FrameworkException;

/**
 * Exception that signals unsuccessful persistence operation.
 * 
 */
public final class PersistenceException extends FrameworkException {

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
