package de.belvirex.adlm.connection.exception;

import de.belvirex.adlm.connection.AdlmDictionary;

/**
 * Reported when input fields do not validate; getErrorText() gives the translated text for the key
 * "invalid_fields".
 */
public class InvalidFieldsException extends ConnectionException {
	public static final long serialVersionUID = 42L;
	
	/**
	 * Creates a new InvalidFieldsException
	 */
	public InvalidFieldsException()
	{
		super();
	}
	
	/**
	 * Creates a new InvalidFieldsException
	 */
	public InvalidFieldsException(Throwable exception)
	{
		super(exception);
	}
	
	/**
	 * Creates a new InvalidFieldsException
	 */
	public InvalidFieldsException(String reason)
	{
		super(reason);
	}
	
	
	/**
	 * Loads the user visible error text
	 */
	@Override
	public String getErrorText()
	{
		return AdlmDictionary.translate("invalid_fields");
	}
	
}
