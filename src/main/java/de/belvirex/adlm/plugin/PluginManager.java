package de.belvirex.adlm.plugin;

import de.belvirex.adlm.ascii.CsvDecoder;
import de.belvirex.adlm.ascii.CsvEncoder;
import de.belvirex.adlm.connection.AllDecoder;
import de.belvirex.adlm.file.FileReader;
import de.belvirex.adlm.file.FileWriter;
import de.belvirex.adlm.ftp.AdlMxReader;
import de.belvirex.adlm.ftp.AdlMxSReader;
import de.belvirex.adlm.ftp.FtpReader;
import de.belvirex.adlm.ftp.UpdateReader;
import de.belvirex.adlm.http.HtmlEncoder;
import de.belvirex.adlm.jdialup.JDialConnection;
import de.belvirex.adlm.mssql.SqlReader;
import de.belvirex.adlm.mssql.SqlWriter;
import de.belvirex.adlm.udbf.DatDecoder;
import de.belvirex.adlm.xml.XMLNode;

/**
 * creates the plugins by the name given in their configuration XMLNode
 */
public class PluginManager {

  /**
   * show debug information on the console
   */
  protected final static boolean DEBUG = true;

  /**
   * return the MSRasConnection which is able to connect the PC to the Internet
   */
  public static PluginMsRasConnection getMsRasConnection(XMLNode xPlugin) {

    String strPluginName = null;
    // A null node or a missing name child throws inside the try. The name then stays null, matches
    // no plugin and yields null.
    try {
      strPluginName = xPlugin.get("name").getInnerText();
    } catch (Exception e) {
      // no name found...
    }

    // preset the return value to null
    PluginMsRasConnection pluginMSRASConnection = null;

    // Equals is called on the literal so a null name never throws; each call builds a new
    // instance.
    if ("ras_connection".equals(strPluginName)) {
      pluginMSRASConnection = new JDialConnection(xPlugin);
    }

    // returns null if nothing found
    // or the Connection otherwise
    return pluginMSRASConnection;
  }

  /**
   * return the PluginDataReader
   */
  public static PluginDataReader getDataReader(XMLNode xPlugin) {
    String strPluginName = null;
    try {
      strPluginName = xPlugin.get("name").getInnerText();
    } catch (Exception e) {
      // no name found...
    }

    PluginDataReader pluginDataReader = null;

    // Names must match exactly, case included. An unknown or misspelled name returns null, so
    // callers must check the result.
    if ("adlmx_reader".equals(strPluginName)) {
      pluginDataReader = new AdlMxReader(xPlugin);
    }

    else if ("adlmxs_reader".equals(strPluginName)) {
      pluginDataReader = new AdlMxSReader(xPlugin);
    }

    else if ("ftp_reader".equals(strPluginName)) {
      pluginDataReader = new FtpReader(xPlugin);
    }

    else if ("update_reader".equals(strPluginName)) {
      pluginDataReader = new UpdateReader(xPlugin);
    }

    else if ("file_reader".equals(strPluginName)) {
      pluginDataReader = new FileReader(xPlugin);
    }

    // returns null if nothing found
    // or the reader otherwise
    return pluginDataReader;
  }

  /**
   * return the PluginDecoder
   */
  public static PluginDecoder getDecoder(XMLNode xPlugin) {

    String strPluginName = null;
    try {
      strPluginName = xPlugin.get("name").getInnerText();
    } catch (Exception e) {
      // no name found...
    }

    PluginDecoder pluginDecoder = null;

    // The names here must equal each decoder's getName, e.g. DatDecoder returns "dat_decoder".
    if ("all_decoder".equals(strPluginName)) {
      pluginDecoder = new AllDecoder(xPlugin);
    }

    else if ("dat_decoder".equals(strPluginName)) {
      pluginDecoder = new DatDecoder(xPlugin);
    }

    else if ("csv_decoder".equals(strPluginName)) {
      // Only this factory logs an unknown name to the console; the others return null silently.
      pluginDecoder = new CsvDecoder(xPlugin);
    }

    else
      System.out.println("PluginManager: no "+strPluginName+" found...");


    // returns null if nothing found
    // or the decoder otherwise
    return pluginDecoder;
  }

  /**
   * return the PluginObjectReader
   */
  public static PluginObjectReader getObjectReader(XMLNode xPlugin) {

    String strPluginName = null;
    try {
      strPluginName = xPlugin.get("name").getInnerText();
    } catch (Exception e) {
      // no name found...
    }

    PluginObjectReader pluginObjectReader = null;

    if ("sql_reader".equals(strPluginName)) {
      pluginObjectReader = new SqlReader(xPlugin);
    }

    // returns null if nothing found
    // or the reader otherwise
    return pluginObjectReader;
  }

  /**
   * return the PluginEncoder; if the node has no name child,
   * its tag name is used as the plugin name
   */
  public static PluginEncoder getEncoder(XMLNode xPlugin) {

    String strPluginName = null;
    try {
      // An encoder node like <csv_encoder> without a name child still resolves through its tag
      // name.
      XMLNode xName = xPlugin.get("name");
      strPluginName = xName != null ? xName.getInnerText() : xPlugin.getTagName();
    } catch (Exception e) {
      // no name found...
    }

    PluginEncoder pluginEncoder = null;

    if ("csv_encoder".equals(strPluginName)) {
      pluginEncoder = new CsvEncoder(xPlugin);
    }

    else if ("html_encoder".equals(strPluginName)) {
      pluginEncoder = new HtmlEncoder(xPlugin);
    }

    // returns null if nothing found
    // or the encoder otherwise
    return pluginEncoder;
  }

  /**
   * return the PluginDataWriter
   */
  public static PluginDataWriter getDataWriter(XMLNode xPlugin) {

    String strPluginName = null;
    try {
      strPluginName = xPlugin.get("name").getInnerText();
    } catch (Exception e) {
      // no name found...
    }

    PluginDataWriter pluginDataWriter = null;

    // file_writer is the only recognised writer; any other name returns null.
    if ("file_writer".equals(strPluginName)) {
      pluginDataWriter = new FileWriter(xPlugin);
    }

    // returns null if nothing found
    // or the writer otherwise
    return pluginDataWriter;
  }

  /**
   * return the PluginObjectWriter
   */
  public static PluginObjectWriter getObjectWriter(XMLNode xPlugin) {

    String strPluginName = null;
    try {
      strPluginName = xPlugin.get("name").getInnerText();
    } catch (Exception e) {
      // no name found...
    }

    PluginObjectWriter pluginObjectWriter = null;

    // sql_writer is the only recognised object writer; any other name returns null.
    if ("sql_writer".equals(strPluginName)) {
      pluginObjectWriter = new SqlWriter(xPlugin);
    }

    // returns null if nothing found
    // or the writer otherwise
    return pluginObjectWriter;
  }

}
