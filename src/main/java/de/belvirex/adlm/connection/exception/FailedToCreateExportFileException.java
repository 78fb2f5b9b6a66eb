package de.belvirex.adlm.connection.exception;

import de.belvirex.adlm.connection.AdlmDictionary;

public class FailedToCreateExportFileException extends ConnectionException {
	public static final long serialVersionUID = 42L;
	
	/**
	 * Creates a new FailedToCreateExportFileException
	 */
	public FailedToCreateExportFileException()
	{
		super();
	}
	
	/**
	 * Creates a new FailedToCreateExportFileException
	 */
	public FailedToCreateExportFileException(Throwable exception)
	{
		super(exception);
	}
	
	/**
	 * Creates a new FailedToCreateExportFileException
	 */
	public FailedToCreateExportFileException(String reason)
	{
		super(reason);
	}
	
	
	/**
	 * Loads the user visible error text
	 */
	@Override
	public String getErrorText()
	{
		// The dictionary key is "failed_to_create_tmp_file", not a key derived from the class
		// name, so the texts must use this key.
		return AdlmDictionary.translate("failed_to_create_tmp_file");
	}
	
}
