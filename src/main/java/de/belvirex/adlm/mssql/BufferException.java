/*
 * Checked exception signalling buffer overflow, ordering, access and window-size failures.
 */
package de.belvirex.adlm.mssql;

public class BufferException extends Exception 
{

	private static final long serialVersionUID = 42;

	public BufferException (String reason)
	{
		super(reason);
	}
	
	public BufferException ()
	{
		super();
	}
}
