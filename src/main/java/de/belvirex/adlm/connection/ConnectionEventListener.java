/*
 * Callback for connection events. CONNECTION_READY, value 1, is the only event code defined here.
 */
package de.belvirex.adlm.connection;

public interface ConnectionEventListener {

	public final static int CONNECTION_READY = 1;

	public void notifyConnectionEvent(int event);

}
