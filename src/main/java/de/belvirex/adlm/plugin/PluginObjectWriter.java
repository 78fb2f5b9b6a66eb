package de.belvirex.adlm.plugin;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DataObject;

import java.io.IOException;

/**
 * a plugin to write DataObjects, e.g. to a database
 */
public abstract class PluginObjectWriter extends Plugin {

  /**
   * write one DataObject to the target of this plugin
   */
  public abstract void writeObject(DataObject aObject, ConnectionInfo aConInf) throws IOException;

  /**
   * return the maximum number of bytes that can be transfered
   * - default return -1
   */
  public long getTransferSizeMax() {
    // -1 means the limit is unknown, not zero bytes.
    return -1;
  }

  /**
   * return the number of bytes to be transfered
   * - default return -1
   */
  public long getTransferSize() {
    // -1 means the size cannot be estimated; override to report a real byte count.
    return -1;
  }

}
