/*
 * Computes one derived channel. The formula text is parsed into a MAX, MIN, AVG or SUM function
 * over a fixed saving interval, and raw values are fed in with add. Whenever the function reports
 * a group change, its value is written to the target channel through this formula's own
 * ChannelBuffer. Callers set the range with setRange before feeding values and call close after
 * the last value to write the open group and release the write connection. Ordering and equality
 * depend only on the channel ID, so a TreeSet keeps one formula per ID.
 */
package de.belvirex.adlm.mssql;

import de.belvirex.adlm.connection.DateFormatFactory;

import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class Formula implements Comparable<Formula>
{
	protected final static boolean DEBUG = true;
	
	int 		iArithmeticChannelID = -1;
	String 		strFormula = null;
	long		lSavingInterval = -1;
	
	long		from = -1;
	long		to = -1;
	
	ChannelBuffer	cbWrite = null;
	double[]		arrValues = null;
	Function		func = null;
	
	public Formula (int iArithmeticChannelID, String strFormula, long lSavingInterval) throws SQLException
	{
		this.iArithmeticChannelID = iArithmeticChannelID;
		this.strFormula = strFormula;
		this.lSavingInterval = lSavingInterval;
		
		// One slot is enough, since ChannelBuffer.add writes slot s to the channel at index s and
		// only index 0 is used here.
		this.arrValues = new double[1];
		
		cbWrite = new ChannelBuffer ();
		cbWrite.loadProject (Integer.toString(iArithmeticChannelID));
		
		func = parse (strFormula, lSavingInterval);
	}
	
	protected Function parse (String strFormula, long lSavingInterval)
	{
		strFormula = strFormula.toUpperCase().trim();
		Function	result = null;
		
		// After upper-casing, text such as "avg( <7> , 3 )" is accepted; the number in angle
		// brackets is not read here, and text that does not match leaves the result null, so add
		// and close then do nothing.
		if (strFormula.matches("(MAX|MIN|AVG|SUM)[ ]*\\([ ]*<[0-9]+>[ ]*(|,[ ]*[0-9]+)[ ]*\\)"))	
		{
			int	maxMissing = -1;
			
			int comma = strFormula.indexOf(",");
			
			// For "AVG(<7>, 3)" the text between the comma and the closing parenthesis is " 3",
			// which gives 3; without a comma the value stays -1.
			if (comma > -1)
				maxMissing = Integer.parseInt (strFormula.substring(comma+1, strFormula.length()-1).trim ());
			
			if (strFormula.startsWith("MAX"))
			{
				result = new FunctionMax (lSavingInterval, maxMissing);
			}
			if (strFormula.startsWith("MIN"))
			{
				result = new FunctionMin (lSavingInterval, maxMissing);
			}
			if (strFormula.startsWith("AVG"))
			{
				result = new FunctionAvg (lSavingInterval, maxMissing);
			}
			if (strFormula.startsWith("SUM"))
			{
				result = new FunctionSum (lSavingInterval, maxMissing);
			}
		}
		
		return result;
	}
	
	public void add (long lUnixTime, double dValue) throws SQLException, BufferException
	{
		// Values outside the aligned half-open range [from, to) are ignored.
		if (lUnixTime < from || lUnixTime >= to || func == null)
			return;
		
		func.add (lUnixTime, dValue);
		
		if (DEBUG)
			System.out.println ("Formula add: " + DateFormatFactory.format (lUnixTime) + " - " + dValue);
		
		if (func.hasGroupChanged ())
		{
			if (DEBUG)
				System.out.println ("Formula group changed: " + func);
			
			arrValues[0] = func.getValue();
			cbWrite.add (func.getUnixTime(), arrValues);
		}
	}
	
	public void close () throws SQLException, BufferException
	{
		if (func != null)
		{
			// Writes the value of the group still open after the last input; with no input the
			// group is the empty interval 0, which raises no change and is not written.
			func.changeGroup (0);
			
			if (DEBUG)
				System.out.println ("Formula last group: " + func);
			
			arrValues[0] = func.getValue();
			if (func.hasGroupChanged ())
				cbWrite.add (func.getUnixTime(), arrValues);
			cbWrite.closeConnection ();
		}
	}
	
	public int getArithmeticChannelID ()
	{
		return iArithmeticChannelID;
	}
	
	public String getFormula ()
	{
		return strFormula;
	}
	
	public long getSavingInterval ()
	{
		return lSavingInterval;
	}
	
	public long getRangeStart ()
	{
		return from;
	}
	
	public long getRangeEnd ()
	{
		return to;
	}
	
	public void setRange (long from, long to)
	{
		// Rounds from down and to up to whole intervals; with an interval of 60, from 125 becomes
		// 120 and to 125 becomes 180.
		this.from = from / lSavingInterval * lSavingInterval;
		this.to = (to + lSavingInterval - 1) / lSavingInterval * lSavingInterval;
	}
	
	public boolean equals (Object other) 
	{
		int otherID = ((Formula) other).getArithmeticChannelID ();
		
		if (otherID == iArithmeticChannelID)
			return true;
		return false;
	}
	
	/**
	 * Orders by ascending channel ID and returns 0 only for equal IDs, which matches equals.
	 */
	public int compareTo (Formula other) 
	{
		int otherID = other.getArithmeticChannelID ();
		
		if (otherID == iArithmeticChannelID)
			return 0;
		return otherID < iArithmeticChannelID ? 1 : -1;
	}
	
	public String toString ()
	{
		return 	"[" + iArithmeticChannelID + ", \"" + strFormula + "\", " + 
				new SimpleDateFormat ("dd HH:mm:ss").format (lSavingInterval) + ", " + 
				DateFormatFactory.format (from) + ", " + 
				DateFormatFactory.format (to) + "]";
	}
}
