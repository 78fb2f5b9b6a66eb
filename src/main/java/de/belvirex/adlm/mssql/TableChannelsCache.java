package de.belvirex.adlm.mssql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * @brief Cache fuer Datenbanktabelle channels
 * Diese Klasse bietet den schnellen Zugriff, um beispielsweise
 * Dropdown-Boxen mit Informationen zu fuellen.
 */
public class TableChannelsCache {

  private static final boolean DEBUG = false;

  // Key: Location, Value: Map<Channelname, ID>
  private static TreeMap<String, TreeMap<String, Integer>> tmCache = null;

  // Unwesentliche Optimierung: ChannelID --> Location
  private static TreeMap<Integer, String> tmLocations = null;

  // Unwesentliche Optimierung: ChannelID --> Channelname
  private static TreeMap<Integer, String> tmChannelNames = null;

  // Unwesentliche Optimierung: ChannelID --> Unit
  private static TreeMap<Integer, String> tmUnits = null;


  /**
   * Get list of locations in MSSQL-Database
   * @return Liste mit Locations (Keys in tmCache)
   * @throws SQLException
   */
  public static Set<String> getLocationList() throws SQLException {
    // The cache is filled on first use only.
    if (tmCache == null) updateCache();
    // The key set is a view of the current map; after a reload it keeps showing the replaced map.
    return tmCache.keySet();
  }


  /**
   * Returns IDs of all channels in given location, separated by commas
   * @param strLocation Location whose channels will be returned
   * @return IDs of all channels in given location, separated by commas
   * @throws SQLException
   */
  public static String getChannelIDs(String strLocation)
    throws SQLException {

    // Names come sorted by the TreeMap, so IDs are listed in name order, e.g. b=3 and a=8 give "8,
    // 3".
    Set<String> sChannelNames   = getChannelNameList(strLocation);
    TreeMap<String, Integer> tmChannels = (strLocation == null) ? null : tmCache.get(strLocation);
    StringBuilder sbResult      = new StringBuilder();

    // A null or unknown location yields an empty name set, so the loop never touches a null
    // tmChannels and returns "".
    for (String strChannel : sChannelNames) {
      if (sbResult.length() > 0) sbResult.append(", ");
      sbResult.append(tmChannels.get(strChannel));
    }
    return sbResult.toString();
  }


  /**
   * Get list of channels in a given location, based on current cache
   * @param strLocation
   * @return Liste mit Channelnames
   * @throws SQLException
   */
  public static Set<String> getChannelNameList(String strLocation)
      throws SQLException {
    // A null location returns an empty set without loading the cache.
    if (strLocation == null) return new TreeSet<String>();
    if (tmCache == null) updateCache();
    TreeMap<String, Integer> tmChannels = tmCache.get(strLocation);
    return (tmChannels == null) ? new TreeSet<String>() : tmChannels.keySet();
  }


  /**
   * Get list of all channels in the location of a given channel ID, based on current cache
   * @param iChannelID
   * @return Liste mit Channelnames
   * @throws SQLException
   */
  public static Set<String> getChannelNameList(int iChannelID)
      throws SQLException {
    // Unlike the location variant, a negative ID returns null, not an empty set.
    if (iChannelID < 0) return null;
    // updateCache assigns all four maps together, so checking any one of them tells whether the
    // cache is loaded.
    if (tmLocations == null) updateCache();
    return getChannelNameList(tmLocations.get(new Integer(iChannelID)));
  }


  /**
   * Gibt die Location des Kanals mit der uebergebenen
   * ID zurueck.
   * @param iChannelID ID des Kanals
   * @return Location des kanals
   * @throws SQLException
   */
  public static String getLocation(int iChannelID) throws SQLException {
    if (iChannelID < 0) return null;
    if (tmLocations == null) updateCache();
    return tmLocations.get(new Integer(iChannelID));
  }


  /**
   * Gibt den Kanalnamen des Kanals mit der uebergebenen
   * ID zurueck.
   * @param iChannelID ID des Kanals
   * @return Name des kanals
   * @throws SQLException
   */
  public static String getChannelName(int iChannelID) throws SQLException {
    if (iChannelID < 0) return null;
    if (tmChannelNames == null) updateCache();
    return tmChannelNames.get(new Integer(iChannelID));
  }


  /**
   * Gibt die Unit des Kanals mit der uebergebenen
   * ID zurueck.
   * @param iChannelID ID des Kanals
   * @return Unit des kanals
   * @throws SQLException
   */
  public static String getUnit(int iChannelID) throws SQLException {
    if (iChannelID < 0) return null;
    if (tmUnits == null) updateCache();
    return tmUnits.get(new Integer(iChannelID));
  }


  /**
   * ChannelID eines Channels anhand der Location und Channelbezeichnung zurueckgeben
   * @param strLocation Location
   * @param strChannelName Channelbezeichnung
   * @return ChannelID (-1, falls nicht gefunden)
   * @throws SQLException
   */
  public static int getID(String strLocation, String strChannelName)
      throws SQLException {
    if ((strLocation == null) || (strChannelName == null)) return -1;
    if (tmCache == null) updateCache();
    TreeMap<String, Integer> tmChannels = tmCache.get(strLocation);
    // This lookup is exact and case-sensitive, unlike the lower-case matching in TableChannels.
    Integer iChannel = (tmChannels == null) ? null : tmChannels.get(strChannelName);
    return (iChannel == null) ? -1 : iChannel.intValue();
  }


  /**
   * Update des Cache der Tabelle channels
   * @throws SQLException
   */
  public static void updateCache() throws SQLException {
    SqlConnection con = new SqlConnection();

    // Zunaechst pruefen, ob durch einfache Kontrolle festzustellen
    // ist, dass kein Update erforderlich ist
    if ((tmChannelNames != null)
        && (TableChannels.queryChannelAmount(con) == tmChannelNames.size())) {
      con.close();
      return;
    }
    // New maps are filled first and assigned at the end, so a failing query leaves the previous
    // maps in place.
    TreeMap<String, TreeMap<String, Integer>> tmNewCache = new TreeMap<String, TreeMap<String, Integer>>();
    TreeMap<Integer, String> tmNewLocations       = new TreeMap<Integer, String>();
    TreeMap<Integer, String> tmNewChannelNames    = new TreeMap<Integer, String>();
    TreeMap<Integer, String> tmNewUnits           = new TreeMap<Integer, String>();

    String sqlQuery             = "SELECT id, location, name, unit FROM channels";
    ResultSet rsChannels        = con.executeQuery(sqlQuery);

    while (rsChannels.next()) {
      Integer id                = new Integer(rsChannels.getInt(1));
      String location           = rsChannels.getString(2);
      String name               = rsChannels.getString(3);
      String unit               = rsChannels.getString(4);
      TreeMap<String, Integer> tmLocation = tmNewCache.get(location);
      if (tmLocation == null) {
        tmNewCache.put(location, tmLocation = new TreeMap<String, Integer>());
      }
      // A name occurring twice in one location keeps only the last row read here, while the ID
      // maps hold both rows.
      tmLocation.put(name, id);
      tmNewLocations.put(id, location);
      tmNewChannelNames.put(id, name);
      tmNewUnits.put(id, unit);
    }

    con.close();
    tmCache             = tmNewCache;
    tmLocations         = tmNewLocations;
    tmChannelNames      = tmNewChannelNames;
    tmUnits             = tmNewUnits;
  }


  /**
   * Test aller Methoden der Klasse
   */
  public static void test() {
    try {
      updateCache();

      // Locations
      Set<String> setLocations = getLocationList();
      System.out.println("Locations: " + setLocations);
      Thread.sleep(1000);

      // Channelnames for Locations
      String strLocation  = null;
      Iterator<String> itLocations = setLocations.iterator();
      // Starting at a random s and advancing size - s times lands on a random element; with four
      // locations and s = 1 that is the third. An empty set makes nextInt throw, which ends the
      // test without output.
      for (int s = new Random().nextInt(setLocations.size()); s < setLocations.size(); s++) {
        strLocation = itLocations.next();
      }
      Set<String> setChannelNames = getChannelNameList(strLocation);
      System.out.println("Channels for " + strLocation + ": " + setChannelNames);
      Thread.sleep(1000);

      
      // ID for channel within location
      String strChannelName = null;
      // Same random pick as for the locations, applied to the channel names.
      Iterator<String> itChannelNames = setChannelNames.iterator();
      for (
          int s = new Random().nextInt(setChannelNames.size()); 
          s < setChannelNames.size();
          s++) {
        strChannelName = itChannelNames.next();
      }
      int iChannelID = getID(strLocation, strChannelName);
      System.out.println(
          "ChannelID for " + strLocation + ", " + strChannelName + ": " + iChannelID);
      Thread.sleep(1000);


      // Testaufrufe mit ChannelID
      System.out.println("################################################################");
      Thread.sleep(1000);
      System.out.println(
          "Channels for " + iChannelID + ": " + getChannelNameList(iChannelID));
      Thread.sleep(1000);
      System.out.println(
          "Location of " + iChannelID + ": " + getLocation(iChannelID));
      Thread.sleep(1000);
      System.out.println(
          "ChannelName of " + iChannelID + ": " + getChannelName(iChannelID));
      Thread.sleep(1000);
      System.out.println(
          "Unit of " + iChannelID + ": " + getUnit(iChannelID));
      Thread.sleep(1000);
    }
    catch (Exception e) {
    }
  }
}
