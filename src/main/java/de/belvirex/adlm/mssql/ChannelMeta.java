/*
 * Describes one channel: its location, name, database ID, unit, a type code from the constants
 * below and a bit size. The static helpers each open their own connection, either to load channels
 * by location or project or to write a list of channels back. The init methods fill the fields one
 * group at a time, and the getters read them.
 */
package de.belvirex.adlm.mssql;

import java.sql.SQLException;

public class ChannelMeta
{	
	public static final int INT = 0;
	public static final int BOOL = 1;
	public static final int FLOAT = 2;
	public static final int BITSET = 3;
	public static final int UINT = 4;
	
	//////////////////////////////////////////////////////////////////////////
	// META DATA																//
	//////////////////////////////////////////////////////////////////////////
	String	strLocation = null;
	String	strName = null;
	/**
	 * -1 marks a channel without a stored ID; ChannelData.add drops rows whose ID is negative.
	 */
	int 	iDatabaseID = -1;
	String	strUnit = null;
	int		iType = INT;
	int		iBitSize = 0;
	
	public ChannelMeta () 
	{
	}
	
	public ChannelMeta (String strLocation)
	{
		initLocation(strLocation);
	}
	
	public static ChannelMeta[] getLocation (String strLocation) throws SQLException
	{
		// The connection is closed in finally, so it is released even when the query throws.
		SqlConnection	con = new SqlConnection ();
		try
		{
			return TableChannels.queryLocation (con, strLocation);
		}
		finally
		{
			con.close();
		}
	}
	
	/**
	 * Callers in this package pass database IDs here as a string, e.g. "12" for a single channel.
	 */
	public static ChannelMeta[] getProject (String strProject) throws SQLException
	{
		SqlConnection	con = new SqlConnection ();
		try
		{
			return TableChannels.queryProject (con, strProject);
		}
		finally
		{
			con.close();
		}
	}
	
	public static void updateChannelMeta (ChannelMeta[] arrChannelMeta) throws SQLException
	{
		SqlConnection	con = new SqlConnection ();
		TableChannels.updateChannels (con, arrChannelMeta);
		con.close();
	}
	
	public void initLocation (String strLocation)
	{
		this.strLocation = strLocation;
	}
	
	public void initName (String strName)
	{
		this.strName = strName;
	}
	
	public void initDatabaseID (int iDatabaseID)
	{
		this.iDatabaseID = iDatabaseID;
	}
	
	public void initMeta (String strUnit, int iType, int iBitSize)
	{
		this.strUnit = strUnit;
		this.iType = iType;
		this.iBitSize = iBitSize;
	}
	
	public String getLocation ()
	{
		return strLocation;
	}
	
	public String getName ()
	{
		return strName;
	}
	
	public int getDatabaseID ()
	{
		return iDatabaseID;
	}
	
	public String getUnit ()
	{
		return strUnit;
	}
	
	public int getType ()
	{
		return iType;
	}
	
	public int getBitSize ()
	{
		return iBitSize;
	}
	
	public String toString ()
	{
		return "[location: " + strLocation + ", name: " + strName + ", dbid: " + iDatabaseID + ", unit: " + strUnit + ", type: " + iType + ", bitsize: " + iBitSize + "]";
	}
}
