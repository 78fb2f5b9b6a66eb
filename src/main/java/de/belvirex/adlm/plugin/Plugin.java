package de.belvirex.adlm.plugin;

import de.belvirex.adlm.xml.XMLNode;

/**
 * a base class for all plugin types, e.g.
 * PluginMsRasConnection, PluginDataReader, PluginDecoder, PluginEncoder,
 * PluginDataWriter, PluginObjectReader and PluginObjectWriter.
 * A plugin is configured by an XMLNode.
 */
public abstract class Plugin {

  // the name of a plugin should be the same as the name given in the
  // configuration XMLNode of the plugin
  public abstract String getName();

  /**
   * the XMLNode used by this plugin object
   */
  protected XMLNode xPluginNode = null;

  /**
   * create a default configuration XMLNode for this plugin
   */
  public abstract XMLNode createDefaultNode();

  /**
   * Subclasses may return null, as DatDecoder does for every tag.
   */
  public abstract String getLabelKey(String strTagName);

  public abstract String getFieldType(String strTagName);

  /**
   * return if the plugin is active
   */
  public boolean isActive() {
    // Without a configuration node the plugin counts as inactive.
    if (xPluginNode == null) {
      return false;
    }
    XMLNode xActive = xPluginNode.get("plugin_active");
    // A missing plugin_active child also means inactive.
    if (xActive == null) {
      return false;
    }
    // return the active flag - if it is 1 return true, else false
    return "1".equals(xActive.getInnerText());
  }

  /**
   * Returns the configuration node itself, so changes made through it reach this plugin.
   */
  public XMLNode getNode() {
    return xPluginNode;
  }

  // notify the plugin about the finished data transfer
  // and whether it was successful
  public void notifyTransferFinished(boolean bSuccess) {
  }

}
