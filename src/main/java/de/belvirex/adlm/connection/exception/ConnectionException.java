package de.belvirex.adlm.connection.exception;

/**
 * Base of all connection errors; subclasses add only a dictionary key, so the user-visible text is
 * kept apart from getMessage().
 */
public abstract class ConnectionException extends Exception {
	public static final long serialVersionUID = 42L;
	
	/**
	 * Creates a new ConnectionException
	 */
	public ConnectionException()
	{
		super();
	}
	
	/**
	 * Creates a new ConnectionException
	 */
	public ConnectionException(Throwable exception)
	{
		super(exception);
	}
	
	/**
	 * Creates a new ConnectionException
	 */
	public ConnectionException(String reason)
	{
		super(reason);
	}
	
	/**
	 * Loads the user visible error text
	 */
	abstract public String getErrorText();
	
}
