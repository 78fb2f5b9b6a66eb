package de.belvirex.adlm.mssql;

import de.belvirex.adlm.connection.DataObject;
import de.belvirex.adlm.connection.StandardDataObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/** 
 * The TableMeasurements class operates on the measurements table.
 * In this table you will find all the measured and saved values.
 */
public class TableMeasurements {

	private static final boolean DEBUG = false;

	//static member variable to determine the transfer size during read or write
	private static long lTransferSize = 0;
	/**
	 * Both counters count values, not bytes. They are shared by all callers, and writeData resets
	 * them and then advances lTransferSize.
	 */
	private static long lTransferSizeMax = 0;

	/**
	 * The method calculates the transfer size
	 * @param data DataObject
	 * @param iColIndex index of the current column
	 */
	private static void calculateTransferSize( DataObject data, int iColIndex ) {
		// Both counters are reset first so the previous column's progress is not carried over. For
		// example, columns with 10, 20 and 5 values and iColIndex 2 give lTransferSize 30 and
		// lTransferSizeMax 35.
		lTransferSize = 0;
		lTransferSizeMax = 0;

		int iColAmount = data.getColAmount();
		for( int s = 0; s < iColAmount; s++ ) {
			// Only columns before the current one count as already transferred. The current column
			// is added one value at a time by writeData.
			if( s < iColIndex )
				lTransferSize += data.getValueCount( s );

			lTransferSizeMax += data.getValueCount( s );
		}
	}

	/**
	 * The method returns the transfer size
	 * @return number of values
	 */
	public static long getTransferSize() {
		return lTransferSize;
	}

	/**
	 * The method returns the max transfer size
	 * @return number of values
	 */
	public static long getTransferSizeMax() {
		return lTransferSizeMax;
	}

	/**
	 * The method prepares the statement to obtain number of measurements
	 * @param con SqlConnection
	 * @param strDatabaseIDs the database IDs as string
	 * @return prepared statement
	 * @throws SQLException
	 */
	public static PreparedStatement prepareCount( SqlConnection con, String strDatabaseIDs ) throws SQLException {
		// The id list is built from parsed integers, so only numbers enter the statement text. The
		// time bounds stay parameters, with the start inclusive and the end exclusive.
		StringBuilder sql = new StringBuilder();
		sql.append( "SELECT count(*) FROM " );
		sql.append( "measurements" );
		sql.append( " WHERE channelid IN (" );
		sql.append( buildIdList( strDatabaseIDs ) );
		sql.append( ") AND unixtime>=? AND unixtime<?;" );

		return con.prepareStatement( sql.toString() );
	}
	
	/**
	 * The method obtains the number of measurements
	 * @param ps the prepared statement
	 * @param startPeriod the begin of the time
	 * @param endPeriod the end of the time
	 * @return number of measurements
	 * @throws SQLException
	 */
	public static long doCount( PreparedStatement ps, long startPeriod, long endPeriod ) throws SQLException {
		// Parameter 1 is the inclusive start and parameter 2 the exclusive end, matching the order
		// in prepareCount.
		ps.setLong( 1, startPeriod );
		ps.setLong( 2, endPeriod );

		ResultSet rs = ps.executeQuery();
		// An aggregate count without grouping always yields exactly one row, so the result of
		// next() is not checked.
		rs.next();

		int result = rs.getInt( 1 );
		rs.close();

		return result;
	}
	
	/**
	 * The method prepares the statement to read data
	 * @param con SqlConnection
	 * @param strDatabaseIDs the database IDs as string
	 * @return prepared statement
	 * @throws SQLException
	 */
	public static PreparedStatement prepareRead( SqlConnection con, String strDatabaseIDs ) throws SQLException {

		// This uses the same half-open time range as prepareCount. Rows are ordered by time only,
		// so channels sharing a timestamp arrive in no defined order.
		StringBuilder sql = new StringBuilder();
		sql.append( "SELECT channelid, unixtime, data FROM " );
		sql.append( "measurements" );
		sql.append( " WHERE channelid IN (" );
		sql.append( buildIdList( strDatabaseIDs ) );
		sql.append( ") AND unixtime>=? AND unixtime<? " );
		sql.append( "ORDER BY unixtime;" );

		return con.prepareStatement( sql.toString() );
	}
	
	/**
	 * The method read data between start period and end period
	 * @param ps prepared statement
	 * @param startPeriod the begin of the time
	 * @param endPeriod the end of the time
	 * @param cd stores the requested data
	 * @throws SQLException
	 * @throws BufferException
	 */
	public static void doRead( PreparedStatement ps, long startPeriod, long endPeriod, ChannelData cd ) throws SQLException, BufferException {
		// A null target returns before any parameter is bound or any query is run.
		if( cd == null )
			return;

		ps.setLong( 1, startPeriod );
		ps.setLong( 2, endPeriod );

		ResultSet rs = ps.executeQuery();
		while( rs.next() ) {
			// The column indexes follow the select list in prepareRead: channel id, time, value.
			cd.add( rs.getInt( 1 ), rs.getLong( 2 ), rs.getDouble( 3 ) );
		}
		rs.close();
	}

	/**
	 * The method prepares to insert data into the table
	 * @param con SqlConnection
	 * @return prepared statement
	 * @throws SQLException
	 */
	public static PreparedStatement prepareInsert( SqlConnection con ) throws SQLException {
		// The parameter order is channel id, time, value. prepareUpdate binds the value first.
		StringBuilder sql = new StringBuilder();
		sql.append( "INSERT INTO " );
		sql.append( "measurements" );
		sql.append( " (channelid, unixtime, data) VALUES (?, ?, ?);" );

		return con.prepareStatement( sql.toString() );
	}
	
	/**
	 * The method prepares to update data in the table
	 * @param con SqlConnection
	 * @return prepared statement
	 * @throws SQLException
	 */
	public static PreparedStatement prepareUpdate( SqlConnection con ) throws SQLException {
		// The value comes first here, then channel id and time. doWrite binds the parameters in
		// this order.
		StringBuilder sql = new StringBuilder();
		sql.append( "UPDATE " );
		sql.append( "measurements" );
		sql.append( " SET data=? WHERE channelid=? AND unixtime=?;" );

		return con.prepareStatement( sql.toString() );
	}
	
	/**
	 * The method writes data into the table
	 * @param psInsert prepared statement insert
	 * @param psUpdate prepared statement update
	 * @param iDatabaseID the database ID corresponding to channel ID and parameter
	 * @param lUnixTime the timestamp
	 * @param dValue the given value
	 * @throws SQLException
	 */
	public static void doWrite( PreparedStatement psInsert, PreparedStatement psUpdate, int iDatabaseID, long lUnixTime, double dValue ) throws SQLException {
		// NaN values and negative ids write nothing and return silently.
		if( Double.isNaN( dValue ) || iDatabaseID < 0  )
			return;

		// The insert is tried first. Any SQLException from it, not only a duplicate key, leads to
		// an update of the row with the same channel and time. If the update also fails, its
		// exception reaches the caller.
		try {
			psInsert.setInt( 1, iDatabaseID );
			psInsert.setLong( 2, lUnixTime );
			psInsert.setDouble( 3, dValue );
			psInsert.executeUpdate();
		} catch( SQLException tryupdate ) {
			psUpdate.setDouble( 1, dValue );
			psUpdate.setInt( 2, iDatabaseID );
			psUpdate.setLong( 3, lUnixTime );
			psUpdate.executeUpdate();
		}
	}
	
	/**
	 * The method returns the earliest timestamp of the given channel. 
	 * @param con SqlConnection
	 * @param strChannelID the channel ID
	 * @return timestamp
	 */
	public static long getFirstTimestampChannel( SqlConnection con, String strChannelID ) {
		// 0 is returned for null arguments, for any caught error, and when the channel has no
		// rows, since MIN yields NULL and getLong reads NULL as 0.
		long result = 0;

		try {
			if( con == null || strChannelID == null )
				return 0;

			ResultSet rs = con.executeQuery( buildQueryFirstTimestampChannel( strChannelID ) );
			if( rs.next() )
				result = rs.getLong( 1 );
			rs.close();
		} catch( SQLException ex ) {
			ex.printStackTrace();
		} catch( NumberFormatException ex ) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * The method returns the latest timestamp of the given channel. 
	 * @param con SqlConnection
	 * @param strChannelID the channel ID
	 * @return timestamp
	 */
	public static long getLastTimestampChannel( SqlConnection con, String strChannelID ) {
		// As in getFirstTimestampChannel, 0 stands for null arguments, errors, or a channel
		// without rows.
		long result = 0;

		try {
			if( con == null || strChannelID == null )
				return 0;

			ResultSet rs = con.executeQuery( buildQueryLastTimestampChannel( strChannelID ) );
			if( rs.next() )
				result = rs.getLong( 1 );
			rs.close();
		} catch( SQLException ex ) {
			ex.printStackTrace();
		} catch( NumberFormatException ex ) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * The method obtains the latest timestamp of the given location. 
	 * @param con SqlConnection
	 * @param strLocation the location
	 * @return timestamp
	 */
	public static long getLastTimestampLocation( SqlConnection con, String strLocation ) {
		// This reads last_measurements, so only the few newest rows kept per channel are
		// considered. 0 is returned when nothing matches.
		long result = 0;

		try {
			if( con == null || strLocation == null )
				return 0;

			// The location goes into a string literal with single quotes doubled.
			ResultSet rs = con.executeQuery( buildQueryLastTimestampLocation( strLocation ) );
			if( rs.next() )
				result = rs.getLong( 1 );
		} catch( SQLException ex ) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * The method returns the latest timestamps of all locations in a map. 
	 * @param con SqlConnection
	 * @return map with locations as key and timestamps as values
	 */
	public static HashMap<String, Long> getLastTimestamps( SqlConnection con ) {
		// The map stays empty for a null connection. On an error it keeps whatever entries were
		// collected before the failure.
		HashMap<String, Long> result = new HashMap<String, Long>();

		try {
			if( con == null )
				return result;

			ResultSet rs = con.executeQuery( buildQueryLastTimestamps() );
			while( rs.next() ) {
				String strLocation = rs.getString( 1 );
				long lUnixTime = rs.getLong( 2 );

				// The query returns every kept row of every channel, so several rows share a
				// location. Keeping the larger time leaves one latest timestamp per location.
				Long lLast = result.get( strLocation );
				if( lLast == null || lLast.longValue() < lUnixTime ) {
					result.put( strLocation, new Long( lUnixTime ) );
				}
			}
		} catch( SQLException ex ) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * The method updates the latest measurements of the given channel in the last measurements table.
	 * @param con SqlConnection
	 * @param iChannelID the channel ID to be selected 
	 */
	protected static void updateLastMeasurements( SqlConnection con, int iChannelID ) {

		//first of all: clear table for channel id
		try {
			// The delete must run before the copy, otherwise the freshly copied rows would be
			// removed or doubled. Each step's failure is only printed, the next step still runs,
			// and nothing is thrown to the caller.
			con.executeUpdate( buildDeleteLastMeasurements( iChannelID ) );
		} catch( Exception ignore ) {  //ignore all exceptions and proceed
			ignore.printStackTrace();
		}

		//copy the first n latest values from measurements table
		try {
			// This copies up to the three newest rows of the channel.
			con.executeUpdate( buildCopyLastMeasurements( iChannelID ) );
		} catch( Exception ignore ) {  //ignore all exceptions and proceed
			ignore.printStackTrace();
		}
	}

	/**
	 * The method write data into the table.
	 * @param con the connection
	 * @param iChannelID the channel ID to be selected
	 * @param data the data object
	 * @param iColIndex index of the column to be written
	 */
	protected static void writeData( SqlConnection con, int iChannelID, DataObject data, int iColIndex ) {
		// Only column iColIndex is written, row by row. Each non-NaN value advances lTransferSize
		// by one, whether the insert, the update or neither succeeded.
		int iRows = data.getRowAmount();
		int iValues = 0;
		int iInserts = 0;
		int iUpdates = 0;

		// This resets the shared counters to this column before the loop advances them.
		calculateTransferSize( data, iColIndex );

		for( int s = 0; s < iRows; s++ ) {
			long lUnixTime = data.getTime( s );
			double dValue = data.getValue( iColIndex, s );

			//ignore values that are NaN.
			if( Double.isNaN( dValue ) )
				continue;

			iValues++;
			// The statement is literal SQL text built from numbers, not one of the prepared
			// statements.
			String strInsert = buildInsertRange( iChannelID, lUnixTime, dValue );

			//first try to put a new value
			try {
				con.executeUpdate( strInsert );
				iInserts++;
			} catch( Exception tryupdate ) {

				//if it is already existing try to update
				String strUpdate = buildUpdateRange( iChannelID, lUnixTime, dValue );
				// A failing update is swallowed, so that value is skipped without any report.
				try {
					con.executeUpdate( strUpdate );
					iUpdates++;
				} catch( Exception ignore ) {  //ignore all exceptions and proceed
				}

			}

			lTransferSize++;
		}

		//update table for last measurements
		updateLastMeasurements( con, iChannelID );
	}

	/**
	 * The method read data from database.
	 * @param con the connection to the data
	 * @param cd the channel data object
	 * @param lStartTime timestamp 
	 * @param lEndTime timestamp
	 * @throws SQLException
	 */
	protected static void readData( SqlConnection con, DatabaseIDWrapper cd, long lStartTime, long lEndTime ) throws SQLException {
		// The order of the channel ids fixes the position of each channel in the values array
		// passed to addMeasurement.
		int arrChannelIDs[] = cd.getChannelIDs();

		// The cast requires a StandardDataObject; any other DataObject type throws
		// ClassCastException.
		StandardDataObject data = (StandardDataObject) cd.getData();
		//determine initial start and end time range from structurs
		data.setFromRange( lStartTime );
		data.setToRange( lEndTime );

		// Ordering by time, then channel, delivers all rows of one timestamp together, which the
		// grouping below depends on.
		ResultSet rs = con.executeQuery( buildQueryRange( arrChannelIDs, lStartTime, lEndTime ) );
		long time = 0;
		double[] values = null;
		while( rs.next() ) {
			// A new timestamp closes the current group. It is stored, and a fresh array starts as
			// all NaN, so channels without a value at that time stay NaN. For example, ids {4, 7}
			// and rows (4,100,1.5), (7,100,2.0), (4,160,3.0) give 100→[1.5, 2.0] and 160→[3.0,
			// NaN].
			if( time != rs.getLong( 2 ) ) {
				if( values != null )
					data.addMeasurement( time, values );
				values = new double[ arrChannelIDs.length ];
				for( int s = 0; s < values.length; s++ )
					values[ s ] = Double.NaN;
				time = rs.getLong( 2 );
			}
			int iChannelID = rs.getInt( 1 );
			// If an id occurs twice in the array, both positions receive the value.
			for( int s = 0; s < arrChannelIDs.length; s++ )
				if( arrChannelIDs[ s ] == iChannelID )
					values[ s ] = rs.getDouble( 3 );
		}
		// The last group is stored after the loop. When no row matched, nothing is added.
		if( values != null )
			data.addMeasurement( time, values );
	}

	/**
	 * The method read the most recent measurement
	 * @param con the connection to the data
	 * @param cd the channel data object
	 * @throws SQLException
	 */
	protected static void readMaxData( SqlConnection con, DatabaseIDWrapper cd ) throws SQLException {
		// One query runs per channel. Each value is that channel's own newest value, but all of
		// them are stored under the newest time among the channels. For example, A at 100 with 1.0
		// and B at 90 with 2.0 give one measurement at 100 with [1.0, 2.0].
		int arrChannelIDs[] = cd.getChannelIDs();
		StandardDataObject data = (StandardDataObject) cd.getData();

		// Exactly one measurement is always added. With no rows at all it is time 0 with every
		// value NaN.
		long lLatestTime = 0;
		double[] arrValues = new double[ arrChannelIDs.length ];
		for( int s = 0; s < arrChannelIDs.length; s++ ) {
			arrValues[ s ] = Double.NaN;
			ResultSet rs = con.executeQuery( buildQueryMax( arrChannelIDs[ s ] ) );
			// If several rows share the maximum time, only the first one is used.
			if( rs.next() ) {
				long lTime = rs.getLong( 2 );
				if( lTime > lLatestTime )
					lLatestTime = lTime;
				arrValues[ s ] = rs.getDouble( 3 );
			}
		}
		data.addMeasurement( lLatestTime, arrValues );
	}

	/**
	 * The method deletes measurements of the given channelID
	 * @param con the connection
	 * @param strChannelID the channelID to be deleted
	 * @throws SQLException
	 */
	public static void deleteMeasurements( SqlConnection con, String strChannelID ) throws SQLException {
		// The id is parsed without trimming, so surrounding spaces throw NumberFormatException
		// before any statement runs. Parsing keeps the statement text numeric.
		int id = Integer.parseInt( strChannelID );

		//delete values from measurement tables
		StringBuilder sql = new StringBuilder();
		sql.append( "DELETE FROM measurements" );
		sql.append( " WHERE channelid=" + id );
		sql.append( ";" );
		con.executeUpdate( sql.toString() );

		//delete last measurements
		sql = new StringBuilder();
		sql.append( "DELETE FROM last_measurements" );
		sql.append( " WHERE channelid=" + id );
		sql.append( ";" );
		con.executeUpdate( sql.toString() );
	}

	/**
	 * The method deletes measurements with channelID in a time range
	 * @param con the connection
	 * @param strChannelID the channelID to be deleted
	 * @param strFrom the begin of the time range
	 * @param strTo the end of the time range
	 * @throws SQLException
	 */
	public static void deleteMeasurements( SqlConnection con, String strChannelID, String strFrom, String strTo ) throws SQLException {
		int id = Integer.parseInt( strChannelID );
		// Both bounds are exclusive here, unlike the half-open range used by the reads.
		long lFrom = Long.parseLong( strFrom.trim() );
		long lTo = Long.parseLong( strTo.trim() );

		//delete values from measurement tables
		StringBuilder sql = new StringBuilder();
		sql.append( "DELETE FROM measurements" );
		sql.append( " WHERE channelid=" + id );
		sql.append( " AND unixtime>" + lFrom );
		sql.append( " AND unixtime<" + lTo );
		sql.append( ";" );
		con.executeUpdate( sql.toString() );

		//delete last measurements
		sql = new StringBuilder();
		sql.append( "DELETE FROM last_measurements" );
		sql.append( " WHERE channelid=" + id );
		sql.append( " AND unixtime>" + lFrom );
		sql.append( " AND unixtime<" + lTo );
		sql.append( ";" );
		con.executeUpdate( sql.toString() );
	}
	
	/**
	 * The method deletes all measurements in a time range.
	 * @param con the connection
	 * @param strFrom the begin of the time range
	 * @param strTo the end of the time range
	 * @throws SQLException
	 */
	public static void deleteMeasurements( SqlConnection con, String strFrom, String strTo ) throws SQLException {
		// This applies to all channels at once, and both bounds are exclusive.
		long lFrom = Long.parseLong( strFrom.trim() );
		long lTo = Long.parseLong( strTo.trim() );

		//delete values from measurement tables
		StringBuilder sql = new StringBuilder();
		sql.append( "DELETE FROM measurements" );
		sql.append( " WHERE unixtime>" + lFrom );
		sql.append( " AND unixtime<" + lTo );
		sql.append( ";" );
		con.executeUpdate( sql.toString() );

		//delete last measurements
		PreparedStatement psDelete = con.prepareStatement( "DELETE FROM last_measurements WHERE unixtime>? AND unixtime<?;" );
		psDelete.setLong( 1, lFrom );
		psDelete.setLong( 2, lTo );
		psDelete.executeUpdate();
		psDelete.close();
	}

	/**
	 * The method moves measurements of one channelID to another one.
	 * @param con the connection
	 * @param strFrom the source channelID
	 * @param strTo the target channelID
	 * @throws SQLException
	 */
	public static void moveMeasurements( SqlConnection con, String strFrom, String strTo ) throws SQLException {

		int fromID = Integer.parseInt( strFrom );
		int toID = Integer.parseInt( strTo );

		// Equal ids are rejected before any statement runs.
		if( fromID == toID )
			throw new SQLException( "source and target channel are equal" );

		StringBuilder sql = new StringBuilder();
		sql.append( "UPDATE measurements" );
		sql.append( " SET channelid=" + toID );
		sql.append( " WHERE channelid=" + fromID );
		sql.append( ";" );
		// Only the source channel's last_measurements rows are removed afterwards. The target's
		// rows there are not rebuilt by this method.
		con.executeUpdate( sql.toString() );

		//delete last measurements
		sql = new StringBuilder();
		sql.append( "DELETE FROM last_measurements" );
		sql.append( " WHERE channelid=" + fromID );
		sql.append( ";" );
		con.executeUpdate( sql.toString() );
	}

	/**
	 * The method builds the statement to insert a given value.
	 */
	protected static String buildInsertRange( int iChannelID, long lUnixTime, double dData ) {
		StringBuilder result = new StringBuilder();

		result.append( "INSERT INTO measurements (" );
		result.append( "channelid, unixtime, data" );
		result.append( ") VALUES (" );

		// Numbers are written as literals. A double uses Java's decimal form, e.g. 1.0E-5 for
		// 0.00001.
		result.append( iChannelID + ", " );
		result.append( lUnixTime + ", " );
		result.append( dData );

		result.append( ");" );

		return result.toString();
	}

	/**
	 * The method builds the statement to update a given value.
	 */
	protected static String buildUpdateRange( int iChannelID, long lUnixTime, double dData ) {
		StringBuilder result = new StringBuilder();

		result.append( "UPDATE measurements " );

		result.append( "SET data=" + dData + " " );

		result.append( "WHERE channelid=" + iChannelID + " " );

		result.append( "AND unixtime=" + lUnixTime + ";" );

		return result.toString();
	}

	/**
	 * The method builds the query for an array of channel IDs between a starttime and an endtime.
	 */
	protected static String buildQueryRange( int[] arrChannelIDs, long lStartTime, long lEndTime ) {
		StringBuilder result = new StringBuilder();

		result.append( "SELECT channelid, unixtime, data " );

		result.append( "FROM measurements WHERE (" );

		// The ids are joined with OR, e.g. {3, 5} gives (channelid=3 OR channelid=5).
		for( int s = 0; s < arrChannelIDs.length; s++ ) {
			if( s > 0 )
				result.append( " OR " );
			result.append( "channelid=" + arrChannelIDs[ s ] );
		}
		result.append( ") AND unixtime>=" + lStartTime );
		result.append( " AND unixtime<" + lEndTime );
		result.append( " ORDER BY unixtime, channelid" );

		return result.toString();
	}

	/**
	 * The method builds the statement to delete the latest measurements of the given channel ID
	 */
	protected static String buildDeleteLastMeasurements( int iChannelID ) {
		StringBuilder result = new StringBuilder();
		result.append( "DELETE FROM last_measurements " );
		result.append( "WHERE channelid = " + iChannelID + ";" );
		return result.toString();
	}

	/**
	 * The method builds the statement to copy the latest measurements of the given channel ID from the measurement table
	 */
	protected static String buildCopyLastMeasurements( int iChannelID ) {
		StringBuilder result = new StringBuilder();

		result.append( "INSERT INTO last_measurements " );

		// TOP together with the descending order picks the three newest rows of the channel; this
		// syntax is specific to SQL Server.
		result.append( "SELECT TOP(3) channelid, unixtime, data " );
		result.append( "FROM measurements " );
		result.append( "WHERE channelid = " + iChannelID + " " );
		result.append( "ORDER BY unixtime desc;" );

		return result.toString();
	}

	/**
	 * The method builds the query for the latest timestamps together with their location
	 */
	protected static String buildQueryLastTimestamps() {
		StringBuilder result = new StringBuilder();
		result.append( "SELECT location, unixtime FROM " );
		result.append( "channels, " );
		result.append( "last_measurements " );
		// This is an implicit join of channels.id with last_measurements.channelid, giving one row
		// per kept measurement, not per location.
		result.append( "WHERE id=channelid" );
		return result.toString();
	}

	/**
	 * The method builds the query for the earliest timestamp of the given channel ID
	 */
	protected static String buildQueryFirstTimestampChannel( String strChannelID ) {
		StringBuilder result = new StringBuilder();
		result.append( "SELECT MIN(unixtime) " );
		result.append( "FROM measurements " );
		// The id is trimmed and parsed, so non-numeric text throws NumberFormatException, which
		// the callers catch.
		result.append( "WHERE channelid=" + Integer.parseInt( strChannelID.trim() ) + ";" );
		return result.toString();
	}

	/**
	 * The method builds the query for the latest timestamp of the given channel ID
	 */
	protected static String buildQueryLastTimestampChannel( String strChannelID ) {
		StringBuilder result = new StringBuilder();
		result.append( "SELECT MAX(unixtime) " );
		result.append( "FROM measurements " );
		result.append( "WHERE channelid=" + Integer.parseInt( strChannelID.trim() ) + ";" );
		return result.toString();
	}

	/**
	 * The method builds the query for the latest timestamp of the given location
	 */
	protected static String buildQueryLastTimestampLocation( String strLocation ) {
		StringBuilder result = new StringBuilder();
		result.append( "SELECT MAX(unixtime) " );
		result.append( "FROM last_measurements " );
		result.append( "WHERE channelid IN " );
		result.append( "(SELECT id " );
		result.append( "FROM channels " );
		result.append( "WHERE location='" + escapeQuotes( strLocation ) + "');" );
		return result.toString();
	}

	/**
	 * The method builds a most recent query.
	 */
	protected static String buildQueryMax( int iChannelID ) {
		StringBuilder result = new StringBuilder();

		result.append( "SELECT channelid, unixtime, data " );

		result.append( "FROM measurements " );

		result.append( "WHERE channelid=" + iChannelID + " " );
		// The subquery selects the rows at the channel's maximum time. An empty channel yields no
		// rows.
		result.append( "AND unixtime IN " );
		result.append( "(SELECT MAX(unixtime) " );
		result.append( "FROM measurements " );
		result.append( "WHERE channelid=" + iChannelID + ");" );

		return result.toString();
	}

	/**
	 * Doubles single quotes so the value can be used inside an SQL string literal.
	 */
	private static String escapeQuotes( String strValue ) {
		// A null input stays null, which the concatenation then writes as the text null.
		return strValue == null ? null : strValue.replace( "'", "''" );
	}

	/**
	 * Builds a comma separated list of numeric IDs from the given string.
	 */
	private static String buildIdList( String strIDs ) throws SQLException {
		// A null list becomes IN (NULL), which matches no row.
		if( strIDs == null )
			return "NULL";
		StringBuilder result = new StringBuilder();
		// For example, " 3,5 " becomes "3, 5". An empty string or any non-numeric part raises
		// SQLException naming that part.
		String[] arrIDs = strIDs.split( "," );
		for( int s = 0; s < arrIDs.length; s++ ) {
			if( s > 0 )
				result.append( ", " );
			try {
				result.append( Integer.parseInt( arrIDs[ s ].trim() ) );
			} catch( NumberFormatException ex ) {
				throw new SQLException( "invalid channel id: " + arrIDs[ s ] );
			}
		}
		return result.toString();
	}

}
