/*
 * Builds and saves an XML template for each connection, and turns a DataObject into an XML
 * document based on it. getEncoder keeps one instance per connection name in a cache. The
 * constructor loads the template from the XML directory; if the file is missing or has no Value
 * node, it builds a default template and saves it. encode takes the TimeZone node and the Channel
 * nodes under Value out of the template, writes a DL and an EVL node of timestamped entries for
 * each channel on a fixed time grid, and serializes the result, so it changes the tree it runs on.
 * cloneEncoder gives a separate instance reloaded from the saved file.
 */
package de.belvirex.adlm.xml;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DataObject;
import de.belvirex.adlm.connection.DateFormatFactory;
import de.belvirex.adlm.connection.DownloadFilter;
import de.belvirex.adlm.connection.Report;
import de.belvirex.adlm.plugin.PluginEncoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class HXMLEncoder extends PluginEncoder {

  /**
   * The synchronized static methods below read this cache and move entries to new keys.
   */
  static HashMap<String, HXMLEncoder> hmEncoders = new HashMap<String, HXMLEncoder>();
  protected String strConnectionName;
  public static final String strOptionUTC       = "UTC (+00:00)";
  public static final String strOptionLocalTime = "Lokalzeit (Serverzeit)";

  /**
   * strConnectionName must be set before getFilePath is called, because the path is built from
   * that field. A loaded file without a Value node is discarded and overwritten by the default
   * template.
   */
  protected HXMLEncoder(String strConnectionName) throws IOException {
    this.strConnectionName = strConnectionName;

    // Versuch, vorhandene XML-Datei zu laden
    String strFilePath = this.getFilePath(strConnectionName);
    File fEncoder = new File(strFilePath);
    if (fEncoder.exists()) {
      this.xPluginNode = new XMLDecoder().decode(strFilePath);
      if (this.xPluginNode.get("Value") != null) return;
    }
    this.xPluginNode = this.createDefaultNode(); // XML-Datei existiert nicht oder besitzt keinen Value-Knoten
    saveXML();
  }
  
  /**
   * Returns the cached encoder for the name and creates it on first use; creating it may write a
   * default XML file.
   */
  synchronized static public HXMLEncoder getEncoder(String strConnectionName) throws IOException {
    HXMLEncoder encoder = hmEncoders.get(strConnectionName);
    if (encoder == null) hmEncoders.put(strConnectionName, encoder = new HXMLEncoder(strConnectionName));
    return encoder;
  }
  
  /**
   * An unknown old name first gets a fresh encoder, which is then renamed; the map entry moves
   * from the old key to the new one.
   */
  synchronized static public void updateEncoder(String oldConnectionName, String newConnectionName) throws IOException {
    HXMLEncoder encoder = getEncoder(oldConnectionName);
    hmEncoders.remove(oldConnectionName);
    encoder.updateConnectionName(newConnectionName);
    hmEncoders.put(newConnectionName, encoder);
  }
  
  public HXMLEncoder cloneEncoder() throws IOException {
    return new HXMLEncoder(this.strConnectionName);
  }
  
  @Override
  public XMLNode createDefaultNode() {
    XMLNode xDefault, xHeader, xValue, xLocation, xDescription;
    (xDefault = new XMLNode("XMLExchange")).addNode(xHeader = new XMLNode("Header"));
    xHeader.putAttr("sender", "");
    xHeader.addNode(xDescription = new XMLNode("Description"));
    xDescription.putAttr("vendor", "Example Systems GmbH");
    xHeader.addNode(xLocation = new XMLNode("Location"));
    xLocation.putAttr("geoSystem", "WGS84");
    xLocation.putAttr("latitude", "");
    xLocation.putAttr("longitude", "");
    xLocation.putAttr("height", "");
    xHeader.addNode(new XMLNode("TimeZone", HXMLEncoder.strOptionUTC));
    // Standard Export-Verzeichnis
    String strDownloadDir = DownloadFilter.getLocalDownloadDir(this.strConnectionName)+File.separator+"xml";
    // The export directory is created on disk as soon as a default template is built.
    new File(strDownloadDir).mkdirs();
    xHeader.addNode(new XMLNode("ExportDir", strDownloadDir));
    (xValue = new XMLNode("Value")).putAttr("stationsId", this.strConnectionName);
    xValue.putAttr("type", "C'C'C'C'");
    xDefault.addNode(xValue);
    return xDefault;
  }
  
  @Override
  public String getFieldType(String strAttrKey) {
    return null;
  }

  @Override
  public String getLabelKey(String strAttrKey) {
    return null;
  }

  @Override
  public String getName() {
    return "sxml_encoder";
  }
  
  public XMLNode getXML() {
    return this.xPluginNode;
  }
  
  public String getConnectionName() {
    return this.strConnectionName;
  }
  
  /**
   * The export path is rewritten by replacing the old name with the new one, both with spaces
   * turned into underscores; for example, renaming "Station A" to "Station B" turns
   * .../Station_A/xml into .../Station_B/xml. A path that does not contain the old name stays
   * unchanged.
   */
  public void updateConnectionName(String strConnectionName) throws IOException {
    XMLNode xExportDir = this.xPluginNode.get("Header").get("ExportDir");
    String strNewPath = xExportDir.getInnerText().replace(this.strConnectionName.replace(" ", "_"), strConnectionName.replace(" ", "_"));
    new File(strNewPath).mkdirs();
    xExportDir.setInnerText(strNewPath);
    // The old file is deleted while the field still holds the old name, because getFilePath reads
    // the field; saveXML runs after the reassignment and writes under the new name.
    new File(this.getFilePath(this.strConnectionName)).delete();
    this.strConnectionName = strConnectionName;
    saveXML();
  }
  
  public void saveXML() throws IOException {
    new XMLEncoder().encode(this.xPluginNode, this.getFilePath(strConnectionName));
  }
  
  public void saveXMLas(String strFileName) throws IOException {
    new XMLEncoder().encode(this.xPluginNode, strFileName);
  }
  
  /**
   * Converts a number with a unit suffix to milliseconds: "30s" gives 30000, "15min" gives 900000
   * and "2h" gives 7200000. A null string, an unknown suffix or a non-numeric prefix gives
   * Long.MAX_VALUE, which leaves the minimum in parseChannelName unchanged.
   */
  public static long parseInterval(String strInterval) {
    long interval = Long.MAX_VALUE;
    try {
      strInterval = strInterval.trim().toLowerCase();
      // "min" does not end in s, so checking for s first cannot misread a minute value.
      if (strInterval.endsWith("s")) {
        interval = Long.parseLong(strInterval.substring(0, strInterval.length()-1));
        interval *= 1000;
      } else if (strInterval.endsWith("min")) {
        interval = Long.parseLong(strInterval.substring(0, strInterval.length()-3));
        interval *= 1000L * 60;
      } else if (strInterval.endsWith("h")) {
        interval = Long.parseLong(strInterval.substring(0, strInterval.length()-1));
        interval *= 1000L * 60 * 60;
      }
    } catch (NullPointerException | NumberFormatException ex) {
      // nothing to do
    }
    return interval;
  }
  
  /**
   * Splits the name at dots and keeps the smallest interval found in any part; for example,
   * "Temp.15min" gives 900000. If no part parses, the result is Long.MAX_VALUE, and a null name
   * throws.
   */
  public static long parseChannelName(String strChannelName) {
    long interval = Long.MAX_VALUE;
    for (String strInterval : strChannelName.split("\\.", -1)) {
      interval = Math.min(interval, parseInterval(strInterval));
    }
    return interval;
  }
  
  @Override
  public InputStream encode(DataObject data, ConnectionInfo conInf) {
    int rows = data.getRowAmount();
    SimpleDateFormat sdf;
    // Removing the TimeZone node keeps it out of the serialized output; only the exact local-time
    // option selects the local offset.
    if (HXMLEncoder.strOptionLocalTime.equals(this.removeTimeZone())) {
      // The raw offset is in milliseconds; it is written in whole hours.
      int offset = DateFormatFactory.getRawOffset() / (60 * 60 * 1000);
      final StringBuilder sb = new StringBuilder("yyyy-MM-dd'T'HH:mm:ss");
      if (offset < 0) {
        sb.append("-");
        offset = - offset;
      } else sb.append("+");
      if (offset < 10) sb.append("0");
      // SimpleDateFormat copies digits and signs literally, so the offset becomes fixed text.
      // Example: a raw offset of -5 hours gives "...HH:mm:ss-05:00.000'Z'".
      sb.append(offset);
      sb.append(":00.000'Z'");
      sdf = DateFormatFactory.create(sb.toString());
    } else {
      // Any other TimeZone text, including the empty string returned for a missing node, gives a
      // UTC formatter with the fixed text +00:00.
      sdf = DateFormatFactory.createUTC("yyyy-MM-dd'T'HH:mm:ss+00:00.000'Z'");
    }
    try {
      XMLNode xValue = this.xPluginNode.get("Value");

      XMLNode xChannel;
      // Each Channel node is taken out of Value. Channels found in the data are replaced by DL and
      // EVL nodes appended to Value, and the others are dropped. The loop ends once no Channel
      // node remains.
      while ((xChannel = xValue.removeNode("Channel")) != null) {
        int col = data.getColIndex(xChannel.getAttr("Id"));
        if (col > -1) { // Kanal existiert?
          String strChannelName = xChannel.getAttr("Name");
          
          XMLNode xDL;
          xValue.addNode(xDL = new XMLNode("DL"));
          xDL.putAttr("par", strChannelName);
          
          XMLNode xEVL;
          xValue.addNode(xEVL = new XMLNode("EVL"));
          xEVL.putAttr("par", strChannelName + "Q");

          // Speicherintervall sowie Zeitraum bestimmen
          long prevValue = Long.MAX_VALUE;
          // The interval starts from the value parsed from the channel name and is lowered to the
          // smallest positive gap between consecutive non-NaN samples. prevValue starts at
          // Long.MAX_VALUE, so the first sample gives a negative delta and is skipped. Example:
          // the name "T.15min" with samples at 0, 60000 and 180000 gives 60000.
          long minInterval = parseChannelName(strChannelName);
          for (int row = 0; row < rows; row++) {
            if (!Double.isNaN(data.getValue(col, row))) {
              long lastValue = data.getTime(row);
              long delta = lastValue - prevValue;
              if (delta > 0) minInterval = Math.min(delta, minInterval);
              prevValue = lastValue;
            }
          }
          // Reached when neither the name nor the data gives an interval, for example a single
          // sample and no unit suffix in the name.
          if (minInterval == Long.MAX_VALUE) throw new Exception("Unbekanntes Speicherintervall für Kanal " + strChannelName);
          
          // With an open range, the grid spans the first to the last row time and no slot counts
          // as pending. Otherwise it spans the requested range, and slots after the last
          // conversion time are pending.
          boolean openRange = (data.getToRange() == Long.MAX_VALUE);
          long from = openRange ? data.getTime(0): data.getFromRange();
          long to   = openRange ? data.getTime(rows - 1) : data.getToRange();
          long future = openRange ? Long.MAX_VALUE : this.getLastConversion(conInf);
          // Rounds from up and to down to multiples of the interval: with an interval of 60000,
          // from 61000 becomes 120000, from 60000 stays 60000, and to 179000 becomes 120000.
          from = ((from-1)/minInterval+1)*minInterval;
          to   = (to/minInterval)*minInterval;

          int row = 0;
          // row only moves forward as slot times rise and stops at the last row, so each slot is
          // checked against the first row at or after it, or against the last row once past the
          // end.
          for (long time = from; time <= to; time += minInterval) {
            while ((row < rows - 1) && (data.getTime(row) < time)) row += 1;
            double value;
            if ((data.getTime(row) == time) && !Double.isNaN(value = data.getValue(col, row))) {
              // grenzwerte beachten
              double min = xChannel.getDoubleAttr("Min");
              double max = xChannel.getDoubleAttr("Max");
              // A NaN Min or Max turns off that bound. A value outside either bound gets EV "C",
              // and a value within the bounds gets "A". Each D entry and its EV share the same
              // formatted timestamp.
              if (!Double.isNaN(min) && value < min || !Double.isNaN(max) && value > max) {
                XMLNode xData;
                xDL.addNode(xData = new XMLNode("D", Double.toString(value)));
                String strTime;
                xData.putAttr("st", strTime = sdf.format(time));
                xEVL.addNode(xData = new XMLNode("EV", "C"));
                xData.putAttr("st", strTime);
              } else {
                XMLNode xData;
                xDL.addNode(xData = new XMLNode("D", Double.toString(value)));
                String strTime;
                xData.putAttr("st", strTime = sdf.format(time));
                xEVL.addNode(xData = new XMLNode("EV", "A"));
                xData.putAttr("st", strTime);
              }
            } else {
              XMLNode xData;
              // Slots without an exact non-NaN sample get an E entry and EV "D"; the text is
              // Pending only for slots later than future.
              xDL.addNode(xData = new XMLNode("E", time > future ? "Pending" : "Unknown"));
              String strTime;
              xData.putAttr("st", strTime = sdf.format(time));
              xEVL.addNode(xData = new XMLNode("EV", "D"));
              xData.putAttr("st", strTime);
            }
          }
        }
      }
      
      return new XMLEncoder().encode(this.xPluginNode);
      
    } catch (Exception ex) {
      Report.add(ex);
    }
    return null;
  }
  
  /**
   * Reads the last_conversion property as milliseconds. A missing or unparsable value falls back
   * to the current time, so only slots after now count as pending.
   */
  private long getLastConversion(ConnectionInfo conInf) {
    try {
      return Long.parseLong(conInf.getProp("last_conversion"));
    } catch (Exception ex) {
      return System.currentTimeMillis();
    }
  }

  /**
   * A missing node raises NullPointerException, which is mapped to an empty string; the getters
   * below follow the same rule.
   */
  public String getStationId() {
    try {
      return this.xPluginNode.get("Value").getAttr("stationsId");
    } catch (NullPointerException ex) {
      return "";
    }
  }

  public String getSender() {
    try {
      return this.xPluginNode.get("Header").getAttr("sender");
    } catch (NullPointerException ex) {
      return "";
    }
  }

  /**
   * Joins the station id, the fixed "$Z" segment, the sender and the index with hyphens; for
   * example, station "S1", sender "X" and index "7" give S1-$Z-X-7.xml.
   */
  public String getFileName(String strIndex) {
    return this.getStationId()+"-$Z-"+this.getSender()+"-"+strIndex+".xml";
  }
  
  /**
   * The file name is the current strConnectionName field with spaces turned into underscores,
   * placed inside the XML directory.
   */
  protected String getFilePath(String strConnection) {
    return XML.getXmlDirectory()+File.separator+this.strConnectionName.replaceAll(" ", "_")+".xml";
  }
  
  public String getWriteDir() {
    try {
      return this.xPluginNode.get("Header").get("ExportDir").getInnerText();
    } catch (NullPointerException ex) {
      return "";
    }
  }
  
  /**
   * Unlike getWriteDir, this takes ExportDir out of the tree and returns its text; a missing node
   * gives an empty string.
   */
  public String removeWriteDir() {
    try {
      return this.xPluginNode.get("Header").removeNode("ExportDir").getInnerText();
    } catch (NullPointerException ex) {
      return "";
    }
  }

  public String getTimeZone() {
    try {
      return this.xPluginNode.get("Header").get("TimeZone").getInnerText();
    } catch (NullPointerException ex) {
      return "";
    }
  }

  public boolean isUTC() {
    return HXMLEncoder.strOptionUTC.equals(this.getTimeZone());
  }
  
  /**
   * Only a TimeZone text equal to strOptionUTC gives a UTC formatter; a missing node gives local
   * time.
   */
  public SimpleDateFormat getSimpleDateFormat(String strFormat) {
    return this.isUTC() ? DateFormatFactory.createUTC(strFormat) : DateFormatFactory.create(strFormat);
  }

  /**
   * Takes TimeZone out of the tree, so a second call on the same tree returns an empty string, and
   * a second encode then formats in UTC.
   */
  public String removeTimeZone() {
    try {
      return this.xPluginNode.get("Header").removeNode("TimeZone").getInnerText();
    } catch (NullPointerException ex) {
      return "";
    }
  }
  
}
