package de.belvirex.adlm.plugin;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DataObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * a plugin to decode one InputStream to a DataObject
 * decoding dat UniversalDataBinFiles e.g.
 */
public abstract class PluginDecoder extends Plugin {

  /**
   * decode one InputStream to a DataObject
   */
  public abstract DataObject decode(InputStream archive, ConnectionInfo aConInf)
      throws FormatException, IOException;

}
