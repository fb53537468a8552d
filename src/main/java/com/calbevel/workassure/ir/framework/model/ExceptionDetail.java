/*
 * Carries an error message, the causing Throwable and a map of context values keyed by
 * ContextKind, and toString prints all three together.
 */
package com.calbevel.workassure.ir.framework.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The Exception details.
 */
public final class ExceptionDetail {

    /**
     * The error message.
     */
    private String errorMessage;

    /**
     * Map containing info pertaining to the exception context
     */
    private Map context = new HashMap();

    /**
     * The {@link Throwable}.
     */
    private Throwable throwable;

    public ExceptionDetail(String errorMessage,Throwable throwable) {
        this.errorMessage = errorMessage;
        this.throwable = throwable;
    }

    /**
     * Null values are dropped, and a second value for the same kind replaces the first.
     */
    public final void putContext(ContextKind type, Object value) {
        if (value != null)
            this.context.put(type, value);
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    private Map getContext() {
        return context;
    }

    public final Throwable getThrowable() {
        return throwable;
    }

    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder();
        result.append("ExceptionDetail [");
        result.append("_ErrorMessage=").append(this.errorMessage);
        result.append(", ");
        // The context map is a HashMap, so its entries print in no fixed order.
        result.append("_Context=").append(this.context);
        result.append(", ");
        result.append("_Throwable=").append(this.throwable);
        result.append("]");
        return result.toString();
    }
}
