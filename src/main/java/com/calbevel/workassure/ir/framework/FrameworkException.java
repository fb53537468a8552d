package com.calbevel.workassure.ir.framework;

/**
 * Custom exception of the framework, optionally carrying the exception that caused it.
 */
@SuppressWarnings("serial")
public class FrameworkException extends Exception
{
	/* Serial version identifier value */
	private static final long SERIAL_VERSION_UID = -7393981163466613977L;
	
	/* Returned by toString() when there is no cause. */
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
		// No cause is set, so toString() returns an empty string and printStackTrace() prints
		// nothing.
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
		super(detailMessage);
		// The cause is kept only in this field and is not handed to the Throwable superclass.
		this.cause = cause;
	}

	/**
	 * Prints the stack trace of the cause, if there is one, to the standard error stream.
	 */
	@Override
	public void printStackTrace()
	{
		// Only the cause's trace is printed; this exception's own trace never is.
		if (cause != null)
			cause.printStackTrace();
	}

	/**
	 * Returns the description of the cause.
	 * 
	 * @return the cause's string form, or an empty string if there is no cause.
	 */
	@Override
	public String toString()
	{
		// The detail message is never included, so without a cause this is an empty string.
		return (this.cause != null) ? this.cause.toString() : EMPTY_MESSAGE;
	}
}
