package de.belvirex.adlm.plugin;

import de.belvirex.adlm.connection.ConnectionInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * a plugin to write data to a target, e.g. a local file
 */
public abstract class PluginDataWriter extends Plugin {

  /**
   * write the data of the given InputStream to the target of this plugin
   */
  public abstract void writeData(InputStream aArchiveStream, ConnectionInfo aConInf) throws IOException;

  /**
   * return the number of bytes to be transfered
   * return -1 if this cannot be estimated
   */
  public long getTransferSize() {
    // -1 means the size is unknown, not zero bytes; override when the target can estimate it.
    return -1;
  }

}
