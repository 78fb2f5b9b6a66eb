/*
 * Reads and writes measurement rows for a list of channels that are loaded by location, loaded by
 * project IDs, or created empty. Reading starts with readPeriod, then repeated next calls fetch
 * the period window by window into a fixed ChannelData buffer, and the getters or nextDataRecord
 * read the current row; next closes the connection once nothing is left. Writing goes through add,
 * which opens its own connection and prepared statements on first use. Both paths share one
 * connection field, which closeConnection releases and sets to null so the next use reopens it.
 */
package de.belvirex.adlm.mssql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ChannelBuffer 
{
	/**
	 * Maximum rows per fetched window; next shrinks a window until its row count fits this.
	 */
	public static final int BUFFER_SIZE = 10000;
	
	//////////////////////////////////////////////////////////////////////////
	// Channel REC access												//
	//////////////////////////////////////////////////////////////////////////
	protected	ChannelMeta[] arrChannelMeta = null;
	protected	ChannelData	data = null;
	
	protected	long	startPeriod = 0;
	protected	long	endPeriod = 0;
	
	/**
	 * Start of the part of the period not yet fetched; next moves it to the end of each window it
	 * reads.
	 */
	protected	long	cursor = 0;
	
	
	public ChannelBuffer ()
	{	
		this.data = new ChannelData (BUFFER_SIZE);
	}
	
	public void loadLocation (String strLocation) throws SQLException
	{
		arrChannelMeta = ChannelMeta.getLocation (strLocation);
	}
	
	public void loadProject (String strDatabaseIDs) throws SQLException
	{
		arrChannelMeta = ChannelMeta.getProject (strDatabaseIDs);
	}
	
	public ChannelMeta[] importChannels (int iNumberChannels, String strLocation)
	{
		arrChannelMeta = new ChannelMeta[iNumberChannels];
		
		for (int i=0; i<iNumberChannels; i++)
			arrChannelMeta[i] = new ChannelMeta (strLocation);
		
		return arrChannelMeta;
	}
	
	/**
	 * Joins the database IDs of all loaded channels with commas, e.g. IDs 3 and 7 give "3, 7", for
	 * preparing the count and read statements.
	 */
	protected String getDatabaseIDs ()
	{
		StringBuilder sb = new StringBuilder ();
		boolean	first = true;
		for (ChannelMeta cm : arrChannelMeta)
		{
			if (!first)
				sb.append (", ");
			else
				first = false;
			
			sb.append (cm.getDatabaseID());
		}
		return sb.toString ();
	}
	
	//////////////////////////////////////////////////////////////////////////
	// READ OF NEXT CHANNEL REC VALUES										//
	//////////////////////////////////////////////////////////////////////////
	protected	SqlConnection	con = null;
	protected	PreparedStatement	psCount = null;
	protected	PreparedStatement	psRead = null;
	
	public void readPeriod (long startPeriod, long endPeriod) throws SQLException
	{
		this.startPeriod = startPeriod;
		this.endPeriod = endPeriod;
		
		cursor = startPeriod;
		
		data.clear ();
		
		lTransferSizeMax = 0;
		lTransferSize = 0;
		
		// Statements are prepared only when no connection is open, so a new connection after
		// closeConnection also gets new statements.
		if (con == null)
		{
			con = new SqlConnection ();
		
			String	strDatabaseIDs = getDatabaseIDs ();
		
			psCount = TableMeasurements.prepareCount (con, strDatabaseIDs);
			psRead = TableMeasurements.prepareRead (con, strDatabaseIDs);
		}		
	}
	
	protected	PreparedStatement	psInsert = null;
	protected	PreparedStatement	psUpdate = null;
	
	/**
	 * Writes arrValues[s] to the channel at index s, so arrValues must not be longer than the channel
	 * list.
	 */
	public void add (long lUnixTime, double[] arrValues) throws SQLException, BufferException
	{
		if (con == null)
		{
			con = new SqlConnection ();
		
			psInsert = TableMeasurements.prepareInsert (con);
			psUpdate = TableMeasurements.prepareUpdate (con);
		}

		// Each value goes to the channel at the same index, so one call writes one row per
		// channel, all at the same time.
		for (int s=0; s<arrValues.length; s++)
			TableMeasurements.doWrite (psInsert, psUpdate, arrChannelMeta[s].getDatabaseID(), lUnixTime, arrValues[s]);
	}
		
	public void closeConnection ()
	{
		try
		{
			if (con != null && !con.isClosed())
				con.close ();
			
			con = null;
		}
		catch (Exception e)
		{
		}
	}
	
	protected long lTransferSize = 0;
	protected long lTransferSizeMax = 0;
	
	public long getTransferSize ()
	{
		return lTransferSize;
	}
	
	public long getTransferSizeMax ()
	{
		return lTransferSizeMax;
	}
	
	/**
	 * Rows fetched so far as a percentage of the count taken for the first full window, e.g. 2500
	 * of 10000 gives 25.
	 */
	public float getTransferPercent ()
	{
		return (lTransferSize * 100f) / lTransferSizeMax;
	}
		
	public boolean next () throws SQLException, BufferException
	{
		// Steps through the buffered rows first; the database is queried for the next window only
		// when the buffer is used up.
		if (data.next ())
			return true;
		
		if (cursor >= endPeriod)
		{
			closeConnection ();
			return false;
		}
		
		data.clear ();
		
		// The first try covers the whole remaining period, and its count on the very first window
		// becomes the transfer total.
		long	nextCursor = endPeriod;
		long	searchStep = nextCursor - cursor;
		long	size = TableMeasurements.doCount ( psCount, cursor, nextCursor);
				
		if (cursor == startPeriod && nextCursor == endPeriod)
			lTransferSizeMax = size;
		
		if (size < 1)
		{
			closeConnection ();
			return false;
		}
		
		// bisect the end of the window until its measurements fit into the buffer
		while ((size < 1 || size > BUFFER_SIZE) && searchStep > 999)
		{
			// Worked example: cursor 0, end 100000, count 25000 gives step 50000 and end 50000; a
			// count of 12000 there gives step 25000 and end 25000; a count of 6000 fits and the
			// loop stops. An empty window after moving back makes the end move forward again, and
			// the search stops once the step is 999 or less.
			searchStep /= 2;
			
			if (size > BUFFER_SIZE)
				nextCursor -= searchStep;
			else
				nextCursor += searchStep;
			
			size = TableMeasurements.doCount ( psCount, cursor, nextCursor);
		}
		
		// A window that is still empty or still too large after the search ends in the
		// BufferException below.
		if (size >= 1 && size <= BUFFER_SIZE)
		{
			TableMeasurements.doRead (psRead, cursor, nextCursor, data);
			
			lTransferSize += size;
			// The next window starts where this one ended.
			cursor = nextCursor;
			
			// Puts the cursor on the first row of the window just read.
			return data.next ();
		}
			
		throw new BufferException ("ChannelBuffer too small");
	}
	
	
	public ChannelMeta[] getChannelMeta ()
	{
		return arrChannelMeta;
	}
	
	/**
	 * Finds the index of the current row's database ID in the channel list by linear search, or
	 * returns -1 when no channel matches.
	 */
	public int getChannelIndex () throws BufferException
	{
		int id = data.getDatabaseID ();
		
		for (int s = 0; s<arrChannelMeta.length; s++)
		{
			if (arrChannelMeta[s].getDatabaseID() == id)
				return s;
		}
		return -1;
	}
	
	/**
	 * Needs a successful next before the call. Sets every slot to NaN, then stores each
	 * consecutive row that shares the current timestamp in its channel's slot and steps past those
	 * rows; returns whether a row with a later time is now current.
	 */
	public boolean nextDataRecord (long[] arrTime, double[] arrDataRecord) throws BufferException, SQLException
	{
		if ( arrDataRecord == null || arrDataRecord.length != arrChannelMeta.length)
			throw new BufferException ("invalid data record");

		for (int s=0; s<arrDataRecord.length; s++)
			arrDataRecord[s] = Double.NaN;
		
		long lUnixTime = getUnixTime ();
		boolean	hasNext = true;
		
		while (hasNext && lUnixTime == getUnixTime()) 
		{
			arrDataRecord[getChannelIndex()] = getValue ();
			hasNext = next ();
		}
		
		return hasNext;
	}
	
	public long getUnixTime () throws BufferException
	{
		return data.getUnixTime ();
	}
	
	public double getValue () throws BufferException
	{
		return data.getValue ();
	}
	
	/**
	 * Returns the location shared by the channels, ignoring null locations once one is found, or a
	 * fixed marker string when two differ; returns null for an empty list.
	 */
	public String getLocation ()
	{
		String strResult = null;
		
		for (ChannelMeta cm : arrChannelMeta)
		{
			String	strLocation = cm == null ? null : cm.getLocation ();
			
			if (strResult == null)
				strResult = strLocation;
			
			else if (strLocation != null && !strResult.equals (strLocation))
				return "differend locations";
		}
		return strResult;
	}
	
	public String toString ()
	{
		StringBuilder sb = new StringBuilder ();
		
		sb.append ("[");
		
		boolean first = true;
		for (ChannelMeta cm : arrChannelMeta)
		{
			if (!first)
				sb.append (",\n ");
			else
				first = false;
			
			sb.append (cm.toString ());
		}
		
		sb.append ("]");
		
		return sb.toString();
	}
}
