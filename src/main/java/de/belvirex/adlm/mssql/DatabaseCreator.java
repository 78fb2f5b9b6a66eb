/*
 * Builds the schema on a given connection. It creates the database and switches to it, then
 * creates the channels, measurements, last_measurements and metadata tables and adds the formula
 * and saving_interval columns to channels. Only a failing USE escapes create, so a repeated run
 * against an existing schema still completes. A static flag records that create reached its end,
 * and isDatabaseAvailable reads it.
 */
package de.belvirex.adlm.mssql;

import java.sql.SQLException;

public class DatabaseCreator 
{	
	private final static boolean DEBUG = false;
	
	private final static String sqlCreateDB =  				"CREATE DATABASE adlmx";
	private final static String sqlUseDB =  				"USE adlmx";
	
	/**
	 * Channel IDs come from the identity column, and each location may hold a given name only
	 * once.
	 */
	private final static String sqlCreateChannels =  	"CREATE TABLE channels ( " +
														"id INT IDENTITY(1,1), " +
														"location VARCHAR(256), " +
														"name VARCHAR(256), " +
														"unit VARCHAR(16), " +
														"type INT, " +
														"bitsize INT, " +
														"PRIMARY KEY(id), " +
														"UNIQUE(location, name) " +
														");";
	
	/**
	 * The key (channelid, unixtime) allows one value per channel per timestamp, and every row must
	 * reference an existing channel.
	 */
	private final static String sqlCreateMeasurements =  	"CREATE TABLE measurements ( " +
														"channelid INT, " +
														"unixtime BIGINT, " +
														"data FLOAT, " +
														"PRIMARY KEY(channelid, unixtime), " +
														"FOREIGN KEY(channelid) REFERENCES channels(id) " +
														");";
	
	private final static String sqlCreateLastMeasurements =  	"CREATE TABLE last_measurements ( " +
														"channelid INT, " +
														"unixtime BIGINT, " +
														"data FLOAT, " +
														"PRIMARY KEY(channelid, unixtime), " +
														"FOREIGN KEY(channelid) REFERENCES channels(id) " +
														");";
	
	private final static String sqlCreateMetaData =  	"CREATE TABLE metadata ( " +
														"channelid INT, " +
														"metaid VARCHAR(256), " +
														"metadata VARCHAR(1024), " +
														"PRIMARY KEY(channelid, metaid), " +
														"FOREIGN KEY(channelid) REFERENCES channels(id) " +
														");";
	
	private final static String sqlAddFormula =  			"ALTER TABLE channels ADD formula VARCHAR(256);";
	private final static String sqlAddSavingInterval =  	"ALTER TABLE channels ADD saving_interval BIGINT;";
	
	/**
	 * Static, so it stays false for the whole process until some create call reaches its end.
	 */
	private static boolean bDatabaseAvailable = false;
	
	public static boolean isDatabaseAvailable ()
	{
		return bDatabaseAvailable;
	}
	
	// each step is tried on its own; failures (e.g. already existing objects) are ignored
	public static void create (SqlConnection con) throws SQLException
	{
		try
		{
			con.executeUpdate (sqlCreateDB);
		}
		catch (SQLException exp)
		{
		}

		// If switching to the database fails, the exception leaves create before any table step
		// and the flag stays unset.
		con.executeUpdate (sqlUseDB);
		
		try
		{
			con.executeUpdate (sqlCreateChannels);
		}
		catch (SQLException exp)
		{
		}
		
		try
		{
			con.executeUpdate (sqlCreateMeasurements);
		}
		catch (SQLException exp)
		{
		}
		
		try
		{
			con.executeUpdate (sqlCreateLastMeasurements);
		}
		catch (SQLException exp)
		{
		}
		
		try
		{
			con.executeUpdate (sqlCreateMetaData);
		}
		catch (SQLException exp)
		{
		}
		
		try
		{
			con.executeUpdate (sqlAddFormula);
		}
		catch (SQLException exp)
		{
		}
		
		try
		{
			con.executeUpdate (sqlAddSavingInterval);
		}
		catch (SQLException exp)
		{
		}
		
		bDatabaseAvailable = true;
	}
}
