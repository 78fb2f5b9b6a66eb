package de.belvirex.adlm.plugin;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DataObject;

import java.io.InputStream;

/**
 * a plugin to encode one DataObject to an InputStream
 * encoding e.g. to CSV or HTML
 */
public abstract class PluginEncoder extends Plugin {

  /**
   * this function encodes one DataObject into an InputStream
   */
  public abstract InputStream encode(DataObject aObject, ConnectionInfo aConInf);

}
