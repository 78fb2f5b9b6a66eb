package de.belvirex.adlm.plugin;

import de.belvirex.adlm.connection.ConnectionInfo;

/**
 * a plugin to connect the computer to the Internet over a dial-up connection
 */
public abstract class PluginMsRasConnection extends Plugin {

  /**
   * dial up the connection
   */
  public abstract void connect(ConnectionInfo aConInf) throws PluginException;

  /**
   * hang up the connection
   */
  public abstract void disconnect() throws PluginException;

  /**
   * check if the plugin needs a modem to be used
   *
   * @return boolean
   */
  public abstract boolean needsModem();

}
