package com.calbevel.workassure.ir.framework;

/**
 * Custom exception of the framework, optionally carrying the exception that caused it.
 */
@SuppressWarnings("serial")
public class FrameworkException extends Exception
{
	/* Serial version identifier value */
	private static final long SERIAL_VERSION_UID = -7393981163466613977L;
	
	/* Empty message string. */
	private static final String EMPTY_MESSAGE = "";
	
	/*
	 * Tracks the Exception which Caused this FrameworkException to be thrown.
	 */
	protected Throwable cause;

	/**
	 * Constructs a new {@link FrameworkException} with the detailed message.
	 * 
	 * @param message
	 *            the detailed message for the exception.
	 */
	public FrameworkException(String message)
	{
		// No cause is set.
		super(message);
	}

	/*
	 * Construct a new FrameworkException with the detailed message and the Exception Cause
	 * 
	 * @param detailMessage the detailed message for the exception.
	 * @param cause the exception that caused this one.
	 */
	public FrameworkException(String detailMessage, Throwable cause)
	{
		super(detailMessage, cause);
		// The cause is also kept in this field.
		this.cause = cause;
	}

	/**
	 * Prints the stack trace of this exception and its cause, if there is one, to the standard error stream.
	 */
	@Override
	public void printStackTrace()
	{
		// This exception's trace is printed, followed by the cause's trace if there is one.
		super.printStackTrace();
	}

	/**
	 * Returns the description of the cause.
	 * 
	 * @return the cause's string form, or this exception's own description if there is no cause.
	 */
	@Override
	public String toString()
	{
		// Without a cause, the description includes the detail message.
		return (this.cause != null) ? this.cause.toString() : super.toString();
	}
}
