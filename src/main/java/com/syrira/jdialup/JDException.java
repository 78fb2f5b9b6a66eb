package com.syrira.jdialup;

/**
 * <code>JDException</code> is thrown when the jdialup native library fails to load.
 *
 * @see Exception
 */
public class JDException extends Exception {
	private UnsatisfiedLinkError exception;
	
	/**
	 * Creates a new <code>JDException</code>.
	 *
	 * @param ex the link error raised while loading the native library
	 */
	public JDException(UnsatisfiedLinkError ex) {
		// The message is fixed, and no cause is passed to the superclass. The link error is
		// reported only through getCause below.
		super("failed to load jdialup library...");
		this.exception = ex;
	}
	
	
	/**
	 * Gets the cause for the exception.
	 *
	 * @return the cause for the exception
	 */
	public Throwable getCause() {
		// Returns the constructor argument, which may be null. Any cause set with initCause is
		// ignored.
		return this.exception;
	}
}
