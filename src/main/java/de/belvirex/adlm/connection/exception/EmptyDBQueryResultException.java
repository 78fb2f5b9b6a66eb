package de.belvirex.adlm.connection.exception;

import de.belvirex.adlm.connection.AdlmDictionary;

/**
 * Reported when a database query yields no rows; getErrorText() gives the translated text for the
 * key "empty_db_query_result".
 */
public class EmptyDBQueryResultException extends ConnectionException {
	public static final long serialVersionUID = 42L;
	
	/**
	 * Creates a new EmptyDBQueryResultException
	 */
	public EmptyDBQueryResultException()
	{
		super();
	}
	
	/**
	 * Creates a new EmptyDBQueryResultException
	 */
	public EmptyDBQueryResultException(Throwable exception)
	{
		super(exception);
	}
	
	/**
	 * Creates a new EmptyDBQueryResultException
	 */
	public EmptyDBQueryResultException(String reason)
	{
		super(reason);
	}
	
	
	/**
	 * Loads the user visible error text
	 */
	@Override
	public String getErrorText()
	{
		return AdlmDictionary.translate("empty_db_query_result");
	}
	
}
