package de.belvirex.adlm.plugin;

import de.belvirex.adlm.connection.ConnectionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * a plugin to read data from a source, e.g. a local file or a ftp connection
 */
public abstract class PluginDataReader extends Plugin {

  /**
   * read data from the source of this plugin
   *
   * @param aLocalConInf settings about which data to read
   * @return an Iterator over the InputStreams reading the data
   */
  public abstract Iterator<InputStream> readData(ConnectionInfo aLocalConInf) throws IOException;

  /**
   * to be implemented by PluginDataReaders that can delete source files;
   * does nothing by default
   *
   * @param strFileName the file name to be deleted
   */
  public void deleteSource(String strFileName) {
  }

  /**
   * to be implemented by PluginDataReaders that can delete several source files;
   * does nothing by default
   */
  public void massDelete(String strKeep) {
  }

  /**
   * return the maximum number of bytes that can be transfered
   * return -1 if this cannot be estimated
   */
  public long getTransferSizeMax() {
    // -1 means the limit is unknown, not zero bytes. Callers must test for it before using the
    // value as a byte count, and subclasses override this only when their source can estimate it.
    return -1;
  }

}
