/*
 * Checked exception thrown by ExpressionFilter when filtering or sorting fails, carrying the
 * underlying cause with a message.
 */
package com.calbevel.workassure.ir.framework.util.expression;

import com.calbevel.workassure.ir.framework.FrameworkException;

public final class ExpressionException extends FrameworkException {

	private static final long serialVersionUID = 598089712548284990L;

	private ExpressionException(final String message) {
		super(message);
	}
	
	public ExpressionException(final String message, final Throwable throwable) {
		super(message, throwable);
	}	
}
