/*
 * Reads channel data back from the database as a plugin reader. readObject opens a SqlConnection,
 * picks channels either from a mapping node or from the connection name, then reads either the
 * configured start/end interval or, through readMaxData, without an interval, and closes the
 * connection. The default node holds connection settings and a 72-hour window ending at the
 * current full minute; a second createDefaultNode copies the connection settings from a writer
 * node. parsePeriod turns a period string into a from/to pair of milliseconds.
 */
package de.belvirex.adlm.mssql;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DataObject;
import de.belvirex.adlm.plugin.PluginObjectReader;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;

public class SqlReader extends PluginObjectReader {

  private static final boolean DEBUG = false;

  /**
   * Accepts three forms: empty or null gives the full long range, "<n" gives the last n
   * milliseconds up to now, and "a-b" gives a to b; e.g. "<60000" at now 1,000,000 yields [940000,
   * 1000000]. Every parse failure throws the same ParseException.
   */
  protected long[] parsePeriod(String strPeriod) throws ParseException {
    final ParseException pe =
            new ParseException("bad period string '" + strPeriod + "'", 0);
    final long[] result = new long[2];

    if (strPeriod == null) strPeriod = "";
    strPeriod = strPeriod.trim();

    // gesamte Zeit
    if (strPeriod.equals("")) {
      result[0] = Long.MIN_VALUE;
      result[1] = Long.MAX_VALUE;
    }
    // x Millisekunden bis jetzt
    else if (strPeriod.startsWith("<")) {
      long lPeriod = 0;
      try {
        lPeriod = Long.parseLong(strPeriod.substring(1).trim());
      } catch (Exception ex) {
        throw pe;
      }

      long lNow = System.currentTimeMillis();
      result[0] = lNow - lPeriod;
      result[1] = lNow;
    }
    // von-bis
    else {
      // Exactly one minus sign is allowed: "-5-10" splits into three parts and is rejected, and
      // with limit -1 "1000-" keeps its empty second part, which then fails to parse.
      String[] arrTimes = strPeriod.split("-", -1);
      if (arrTimes.length != 2) throw pe;

      for (int s = 0; s < 2; s++) {
        try {
          result[s] = Long.parseLong(arrTimes[s].trim());
        } catch (Exception ex) {
          throw pe;
        }
      }
    }

    // This also rejects "<n" with a negative n, because the start then lies after now.
    if (result[0] > result[1]) throw pe;

    return result;
  }

  /**
   * A missing or non-numeric start_time or end_time stays 0, so an interval is read only when both
   * are positive.
   */
  @Override
  public DataObject readObject(final ConnectionInfo conInf) throws IOException {
    DatabaseIDWrapper data = null;
    SqlConnection con = null;
    try
    {
      long startTime = 0;
      long endTime = 0;
      try {
        startTime = Long.parseLong(getNode().get("start_time").getInnerText());
      } catch (Exception e) {
        // no start time given
      }
      try {
        endTime = Long.parseLong(getNode().get("end_time").getInnerText());
      } catch (Exception e) {
        // no end time given
      }
      con = new SqlConnection();

      XMLNode xMapping = getNode().get("mapping");
      // keine Mappingangabe -> connection_name
      if (xMapping == null) {
        String strConnectionName = conInf.getProp("connection_name");
        data = TableChannels.queryConnection(con, strConnectionName);
      }
      // Kanäle aus der Mappingangabe
      else {
        String strMapping = xMapping.getInnerText();
        data = TableChannels.queryChannels(con, strMapping);
      }
      if (startTime > 0 && endTime > 0) {
        data.getData().setInterval(startTime,endTime);
        TableMeasurements.readData(con, data, startTime, endTime);
      }
      else{
        TableMeasurements.readMaxData(con, data);
      }
      con.close();
    } catch (SQLException ex) {
      // con is still null if the SqlConnection constructor threw; the exception from this close
      // attempt is swallowed by the inner catch.
      try { con.close(); } catch (Exception e2){ /* ignore */};
      throw new IOException("database error", ex);
    }

    return data.getData();
  }

  @Override
  public void notifyTransferFinished(final boolean success) {
    // nothing to do here
  }

  @Override
  public String getName() {
    return "sql_reader";
  }

  @Override
  public XMLNode createDefaultNode() {
    final XMLNode xDefault = new XMLNode("object_reader");

    final XMLNode xName = new XMLNode("name", getName());
    xDefault.addNode(xName);

    final XMLNode xDriverName = new XMLNode("drivername", SqlDefs.DEF_DRIVER_NAME);
    xDefault.addNode(xDriverName);
    final XMLNode xURL = new XMLNode("url", SqlDefs.DEF_URL);
    xDefault.addNode(xURL);
    final XMLNode xUserName = new XMLNode("username", "sa");
    xDefault.addNode(xUserName);
    final XMLNode xPassword = new XMLNode("password", "CHANGE_ME");
    xDefault.addNode(xPassword);

    // default period: the last 72 hours, cut to full minutes
    long time = System.currentTimeMillis();
    // Integer division drops the seconds part, e.g. 125,000 ms becomes 2 and then 120,000.
    time = time/60000;
    time = time*60000;
    long endTime = time;
    // 72 hours are 259,200,000 ms, which fits in int arithmetic before being subtracted from the
    // long.
    time = time-(72*60*60*1000);
    long startTime = time;
    XMLNode xStartTime = new XMLNode("start_time", "" + startTime);
    xDefault.addNode(xStartTime);
    XMLNode xEndTime = new XMLNode("end_time", "" + endTime);
    xDefault.addNode(xEndTime);

    return xDefault;
  }

  /**
   * Builds a reader default whose driver, URL, user and password match the given writer node.
   */
  public XMLNode createDefaultNode(final XMLNode xObjectWriter) {
    final XMLNode xObjectReader = createDefaultNode();
    xObjectReader.get("drivername").setInnerText(xObjectWriter.get("drivername").getInnerText());
    xObjectReader.get("url").setInnerText(xObjectWriter.get("url").getInnerText());
    xObjectReader.get("username").setInnerText(xObjectWriter.get("username").getInnerText());
    xObjectReader.get("password").setInnerText(xObjectWriter.get("password").getInnerText());
    return xObjectReader;
  }

  /**
   * Returns null for any tag not listed, including name.
   */
  @Override
  public String getLabelKey(final String strTagName) {
    if ("drivername".equals(strTagName)) return "drivername";
    if ("url".equals(strTagName)) return "url";
    if ("username".equals(strTagName)) return "username";
    if ("password".equals(strTagName)) return "password";
    if ("period".equals(strTagName)) return "period";
    if ("start_time".equals(strTagName) ) return "start_time";
    if ("end_time".equals(strTagName) ) return "end_time";
    return null;
  }

  /**
   * Unknown tags, such as name, get null as field type.
   */
  @Override
  public String getFieldType(final String strTagName) {
    if ("drivername".equals(strTagName)) return "nonemtpytxt";
    if ("url".equals(strTagName)) return "nonemtpytxt";
    if ("username".equals(strTagName)) return "nonemtpytxt";
    if ("password".equals(strTagName)) return "password";
    if ("period".equals(strTagName)) return "txt";
    if ("start_time".equals(strTagName) ) return "datetime";
    if ("end_time".equals(strTagName) ) return "datetime";
    return null;
  }

  public SqlReader() {
    super();
  }

  public SqlReader(final XMLNode xPluginNode) {
    xPluginNode.update(createDefaultNode());

    this.xPluginNode = xPluginNode;
  }

}
