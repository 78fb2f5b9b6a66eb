/*
 * Holds a fixed-capacity batch of measurement rows in three parallel arrays and walks through them
 * with a cursor. Rows are appended with add in non-decreasing time order and then consumed with
 * next, after which the getters read the row just passed; clear resets both size and cursor so the
 * arrays can be reused.
 */
package de.belvirex.adlm.mssql;

///////////////////////////////////////////////////////////////////////////////////////
////
////	to store internal data for transfer from/to database
////	
///////////////////////////////////////////////////////////////////////////////////////
public class ChannelData 
{
	int[]		arrDatabaseID = null;
	long[]		arrUnixTime = null;
	double[] 	arrValue = null;
	/**
	 * Counts the rows stepped over; the current row is at iCursor-1, so 0 means no row is current
	 * yet.
	 */
	int			iCursor = 0;
	int			iSize = 0;
	int			iSizeMax = 0;
	
	protected static final String strBufferOverflowException = "DataBuffer was created to contain up to $n measurements";
	protected static final String strAccessException = "cannot access data from DataBuffer without successful next() call";

	public ChannelData (int iMaxSize)
	{
		iSizeMax = iMaxSize;
		
		this.arrDatabaseID = new int[iMaxSize];
		this.arrUnixTime = new long[iMaxSize];
		this.arrValue = new double[iMaxSize];
				
		clear ();
	}
	
	public int getSize ()
	{
		return iSize;
	}
	
	public int getSizeMax ()
	{
		return iSizeMax;
	}
	
	public void clear ()
	{
		iCursor = 0;
		iSize = 0;
	}
	
	/**
	 * NaN values and negative IDs, such as the -1 default of an unsaved ChannelMeta, are dropped
	 * without error.
	 */
	public void add (int iDatabaseID, long lUnixTime, double dValue) throws BufferException
	{
		if (Double.isNaN(dValue) || iDatabaseID < 0)
			return;
		
		if (iSize >= iSizeMax)
		{
			String strException = strBufferOverflowException.replace ("$n", Integer.toString(iSizeMax));
			throw new BufferException (strException);
		}
		
		// Equal times are allowed, so several channels may share one timestamp; only a time
		// earlier than the last stored row fails.
		if (iSize >= 1 && lUnixTime < arrUnixTime[iSize-1])
		{
			System.out.println (iSize + " " + lUnixTime + " " + arrUnixTime[iSize-1]);
			throw new BufferException ("invalid time order");
		}
		
		arrDatabaseID[iSize] = iDatabaseID;
		arrUnixTime[iSize] = lUnixTime;
		arrValue[iSize] = dValue;
		iSize++;
	}
	
	public boolean next ()
	{
		if ( iCursor < iSize)
		{
			iCursor++;
			return true;
		}
		return false;
	}
	
	/**
	 * Stops at 1 so that some row stays current; it never moves back before the first row.
	 */
	public boolean previous ()
	{
		if ( iCursor > 1)
		{
			iCursor--;
			return true;
		}
		return false;
	}
	
	public int getDatabaseID () throws BufferException
	{
		if ( iCursor < 1 )
			throw new BufferException (strAccessException);
		return arrDatabaseID[iCursor-1];
	}
	
	public long getUnixTime () throws BufferException
	{
		if ( iCursor < 1 )
			throw new BufferException (strAccessException);
		return arrUnixTime[iCursor-1];
	}
	
	public double getValue () throws BufferException
	{
		if ( iCursor < 1 )
			throw new BufferException (strAccessException);
		return arrValue[iCursor-1];
	}
}
