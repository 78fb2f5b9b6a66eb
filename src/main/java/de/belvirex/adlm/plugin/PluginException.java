/*
 * Checked exception with an optional reason, declared by dial-up connect and disconnect.
 */
package de.belvirex.adlm.plugin;

public class PluginException extends Exception {
  public static final long serialVersionUID = 42L;

  public PluginException(String reason) {
    super(reason);
  }

  public PluginException() {
    super();
  }

}
