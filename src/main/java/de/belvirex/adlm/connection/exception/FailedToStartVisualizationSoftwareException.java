package de.belvirex.adlm.connection.exception;

import de.belvirex.adlm.connection.AdlmDictionary;

/**
 * Reported when the external visualization program cannot be started; the user text comes from the
 * key "failed_to_start_visualization_software".
 */
public class FailedToStartVisualizationSoftwareException extends ConnectionException {
	public static final long serialVersionUID = 42L;
	
	/**
	 * Creates a new FailedToStartVisualizationSoftwareException
	 */
	public FailedToStartVisualizationSoftwareException()
	{
		super();
	}
	
	/**
	 * Creates a new FailedToStartVisualizationSoftwareException
	 */
	public FailedToStartVisualizationSoftwareException(Throwable exception)
	{
		super(exception);
	}
	
	/**
	 * Creates a new FailedToStartVisualizationSoftwareException
	 */
	public FailedToStartVisualizationSoftwareException(String reason)
	{
		super(reason);
	}
	
	
	/**
	 * Loads the user visible error text
	 */
	@Override
	public String getErrorText()
	{
		return AdlmDictionary.translate("failed_to_start_visualization_software");
	}
	
}
