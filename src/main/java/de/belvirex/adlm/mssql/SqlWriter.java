/*
 * Writes a data object into the database as a plugin writer: writeObject connects, lets
 * DatabaseCreator.create prepare the database, registers the channels under the connection name
 * and writes each channel's measurements. getSystemDatabase exposes this writer's stored settings,
 * which SqlConnection reads for its driver, URL and credentials. Transfer progress figures come
 * from TableMeasurements.
 */
package de.belvirex.adlm.mssql;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DataObject;
import de.belvirex.adlm.plugin.PluginObjectWriter;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class SqlWriter extends PluginObjectWriter {

  /**
   * Walks projects, system, database, object_writer; an IOException from loading goes to the
   * caller.
   */
  public static XMLNode getSystemDatabase() throws IOException {
    return XML.load("projects").get("system").get("database").get("object_writer");
  }

  @Override
  public void writeObject(final DataObject data, final ConnectionInfo conInf) throws IOException {
    SqlConnection con = null;
    try {
      con = new SqlConnection();
      DatabaseCreator.create(con);
      String strLocation = conInf.getProp("connection_name");
      // Each returned id is written together with its array index s, which writeData receives
      // alongside the whole data object.
      int[] arrChannelIDs = TableChannels.updateChannels(con, strLocation, data);
      for (int s = 0; s < arrChannelIDs.length; s++)
        TableMeasurements.writeData(con, arrChannelIDs[s], data, s);
      con.close();
    } catch (final Exception ex) {
      try { con.close(); } catch (Exception e){ /* ignore */}
      throw new IOException("database error", ex);
    }
  }

  /**
   * Both size getters call static TableMeasurements methods, so the figures are not tied to this
   * writer instance.
   */
  @Override
  public long getTransferSize() {
    return TableMeasurements.getTransferSize();
  }

  @Override
  public long getTransferSizeMax() {
    return TableMeasurements.getTransferSizeMax();
  }

  public void ready(final boolean success) {
    // nothing to do here
  }

  @Override
  public String getName() {
    return "sql_writer";
  }

  @Override
  public XMLNode createDefaultNode() {
    final XMLNode xDefault = new XMLNode("object_writer");

    final XMLNode xName = new XMLNode("name", getName());
    xDefault.addNode(xName);

    final XMLNode xActive = new XMLNode("plugin_active", "1");
    xDefault.addNode(xActive);

    final XMLNode xDriverName = new XMLNode("drivername", SqlDefs.DEF_DRIVER_NAME);
    xDefault.addNode(xDriverName);
    final XMLNode xUrl = new XMLNode("url", SqlDefs.DEF_URL);
    xDefault.addNode(xUrl);
    final XMLNode xUserName = new XMLNode("username", "sa");
    xDefault.addNode(xUserName);
    final XMLNode xPassword = new XMLNode("password", "CHANGE_ME");
    xDefault.addNode(xPassword);


    return xDefault;
  }

  /**
   * drivername and name have no label key here and get null.
   */
  @Override
  public String getLabelKey(final String strTagName) {
    if ("plugin_active".equals(strTagName)) return "plugin_active";
    if ("url".equals(strTagName)) return "url";
    if ("username".equals(strTagName)) return "username";
    if ("password".equals(strTagName)) return "password";
    return null;
  }

  @Override
  public String getFieldType(final String strTagName) {
    if ("plugin_active".equals(strTagName)) return "langcombo:combo_off|combo_active";
    if ("url".equals(strTagName)) return "nonemtpytxt";
    if ("username".equals(strTagName)) return "nonemtpytxt";
    if ("password".equals(strTagName)) return "password";
    return null;
  }

  public SqlWriter() {
    super();
  }

  public SqlWriter(final XMLNode xPluginNode) {
    xPluginNode.update(createDefaultNode());
    this.xPluginNode = xPluginNode;
  }

}
