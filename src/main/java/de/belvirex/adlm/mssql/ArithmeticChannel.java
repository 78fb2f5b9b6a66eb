package de.belvirex.adlm.mssql;

import java.sql.SQLException;
import java.util.TreeSet;

public class ArithmeticChannel 
{	
	
	/**
	 * Reads every measurement of the given database ID in the period and hands each one to all
	 * formulas of that ID.
	 */
	public static void updateChannels (int iDatabaseID, long from, long to) throws SQLException, BufferException
	{
		SqlConnection 	con = new SqlConnection ();
		TreeSet<Formula>	setFormulas = TableChannels.getFormulas (con, iDatabaseID);
		con.close ();
			
		for (Formula f : setFormulas)
		{
			f.setRange (from, to);
			// Each formula aligns its own range, so reading starts at the earliest aligned start
			// and ends at the latest aligned end.
			from = Math.min (from, f.getRangeStart());
			to = Math.max (to, f.getRangeEnd());
		}
		
		System.out.println (setFormulas);
		
		ChannelBuffer	cbRead = new ChannelBuffer ();
		
		cbRead.loadProject (Integer.toString(iDatabaseID));
		try
		{
			cbRead.readPeriod (from, to);
			
			while (cbRead.next ())
			{
				for (Formula f : setFormulas)
					f.add (cbRead.getUnixTime(), cbRead.getValue());
			}
			
			// Writes the group each formula still holds after the last input.
			for (Formula f : setFormulas)
				f.close ();
		}
		finally
		{
			cbRead.closeConnection ();
		}
	}
}
