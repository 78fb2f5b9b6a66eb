package de.belvirex.adlm.connection.exception;

import de.belvirex.adlm.connection.AdlmDictionary;

/**
 * Reported when the database cannot be read; getErrorText() gives the translated text for the key
 * "could_not_read_database".
 */
public class CouldNotReadDatabaseException extends ConnectionException {
	public static final long serialVersionUID = 42L;
	
	/**
	 * Creates a new CouldNotReadDatabaseException
	 */
	public CouldNotReadDatabaseException()
	{
		super();
	}
	
	/**
	 * Creates a new CouldNotReadDatabaseException
	 */
	public CouldNotReadDatabaseException(Throwable exception)
	{
		super(exception);
	}
	
	/**
	 * Creates a new CouldNotReadDatabaseException
	 */
	public CouldNotReadDatabaseException(String reason)
	{
		super(reason);
	}
	
	
	/**
	 * Loads the user visible error text
	 */
	@Override
	public String getErrorText()
	{
		return AdlmDictionary.translate("could_not_read_database");
	}
	
}
