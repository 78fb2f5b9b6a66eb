package de.belvirex.adlm.mssql;

import de.belvirex.adlm.connection.DataObject;
import de.belvirex.adlm.connection.StandardDataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The TableMetaData class operates on the metadata table in database.
 */
public class TableMetaData {

	private static final boolean DEBUG = false;

	/**
	 * The method read all the meta data from the given sql connection.
	 * @param con the connection
	 * @param iChannelID the channel id
	 * @param data data object
	 * @throws SQLException
	 */
	protected static void readMetaData( SqlConnection con, int iChannelID, DataObject data ) throws SQLException {
		// Column 1 is the property name (metaid) and column 2 its value. They are stored on the
		// object in whatever order the rows arrive.
		String sqlQuery = buildQueryString( iChannelID );
		ResultSet rsMetaData = con.executeQuery( sqlQuery );
		try {
			while( rsMetaData.next() ) {
				( (StandardDataObject) data ).putProperty( rsMetaData.getString( 1 ), rsMetaData.getString( 2 ) );
			}
		} finally {
			rsMetaData.close();
		}
	}

	/**
	 * The method updates all the meta data in the database of the given sql connection.
	 * @param con the connection
	 * @param arrChannelIDs the channel ids
	 * @param data data object
	 * @throws SQLException
	 */
	protected static void updateMetaData( SqlConnection con, int[] arrChannelIDs, DataObject data ) throws SQLException {
		// Values are read once and then written unchanged for every channel id.
		String[] arrPropertyNames = data.getPropertyNames();
		String[] arrPropertyValues = new String[ arrPropertyNames.length ];
		for( int s = 0; s < arrPropertyNames.length; s++ )
			arrPropertyValues[ s ] = data.getProperty( arrPropertyNames[ s ] );

		for( int s = 0; s < arrChannelIDs.length; s++ ) {
			int iUpdates = 0;
			int iInserts = 0;
			for( int t = 0; t < arrPropertyNames.length; t++ ) {
				String strUpdate = buildUpdateString( arrChannelIDs[ s ], arrPropertyNames[ t ], arrPropertyValues[ t ] );
				// The update runs first. Zero affected rows means no row exists yet for this
				// channel and name, so an insert follows. Unlike the measurement writes, this
				// relies on the affected-row count rather than on an exception.
				int iUpdateRowsAffected = con.executeUpdate( strUpdate );
				if( iUpdateRowsAffected == 0 ) {
					String strInsert = buildInsertString( arrChannelIDs[ s ], arrPropertyNames[ t ], arrPropertyValues[ t ] );
					con.executeUpdate( strInsert );
					iInserts++;
				} else 
					iUpdates++;
			}
		}
	}
	
	/**
	 * The method deletes meta data of the given channelID
	 * @param con the connection
	 * @param strChannelID the channelID to be deleted
	 * @throws SQLException
	 */
	public static void deleteMetaData( SqlConnection con, String strChannelID ) throws SQLException {
		// The id is parsed to an int so only a number enters the statement. Text with spaces or
		// letters throws NumberFormatException.
		int id = Integer.parseInt( strChannelID );
		
		//delete values from meta data table
		StringBuilder sql = new StringBuilder();
		sql.append( "DELETE FROM metadata" );
		sql.append( " WHERE channelid=" + id );
		sql.append( ";" );
		con.executeUpdate( sql.toString() );
	}
	
	/**
	 * The method builds the right string to query meta data
	 */
	private static String buildQueryString( int iChannelID ) {
		StringBuilder result = new StringBuilder();

		result.append( "SELECT metaid, metadata " );

		result.append( "FROM metadata " );

		result.append( "WHERE channelid=" + iChannelID + ";" );

		return result.toString();
	}

	/**
	 * The method builds the right string to insert meta data
	 */
	private static String buildInsertString( int iChannelID, String strPropertyName, String strPropertyValue ) {
		StringBuilder result = new StringBuilder();

		result.append( "INSERT INTO metadata (" );
		result.append( "channelid, metaid, metadata" );
		result.append( ") VALUES (" );

		result.append( iChannelID + ", " );

		// Names and values are placed in single quotes with embedded quotes doubled, e.g. it's
		// becomes 'it''s'. A null becomes the text 'null'.
		result.append( "'" + escapeQuotes( strPropertyName ) + "', " );

		result.append( "'" + escapeQuotes( strPropertyValue ) + "'" );

		result.append( ");" );

		return result.toString();
	}

	/**
	 * The method builds the right string to update meta data
	 */
	private static String buildUpdateString( int iChannelID, String strPropertyName, String strPropertyValue ) {
		StringBuilder result = new StringBuilder();

		result.append( "UPDATE metadata " );

		result.append( "SET " );
		result.append( "metadata='" + escapeQuotes( strPropertyValue ) + "' " );
		result.append( "WHERE channelid=" + iChannelID + " " );
		result.append( "AND metaid='" + escapeQuotes( strPropertyName ) + "';" );

		return result.toString();
	}

	/**
	 * Doubles single quotes so the value can be used inside an SQL string literal.
	 */
	private static String escapeQuotes( String strValue ) {
		// Every single quote is doubled. A null input stays null and is appended as the text null.
		return strValue == null ? null : strValue.replace( "'", "''" );
	}

}
