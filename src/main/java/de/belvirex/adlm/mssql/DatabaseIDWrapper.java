/*
 * Pairs an array of channel IDs with one DataObject; the constructor stores both references and
 * the getters return them unchanged.
 */
package de.belvirex.adlm.mssql;

import de.belvirex.adlm.connection.DataObject;

public class DatabaseIDWrapper 
{	
	private int[] arrChannelIDs = null;
	private DataObject data = null;
	
	public int[] getChannelIDs ()
	{
		return arrChannelIDs;
	}
	
	public DataObject getData ()
	{
		return data;
	}
	
	public DatabaseIDWrapper (int[] arrChannelIDs, DataObject data)
	{
		this.arrChannelIDs = arrChannelIDs;
		this.data = data;
	}
}
