package de.belvirex.adlm.plugin;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DataObject;

import java.io.IOException;

/**
 * a plugin to read DataObjects, e.g. from a database
 */
public abstract class PluginObjectReader extends Plugin {

  /**
   * return a single DataObject read from the source of this plugin
   */
  public abstract DataObject readObject(ConnectionInfo aConInf) throws IOException;

}
