/*
 * Checked exception with an optional reason, declared by PluginDecoder.decode.
 */
package de.belvirex.adlm.plugin;

public class FormatException extends Exception {
  public static final long serialVersionUID = 42L;

  public FormatException(String reason) {
    super(reason);
  }

  public FormatException() {
    super();
  }
}
