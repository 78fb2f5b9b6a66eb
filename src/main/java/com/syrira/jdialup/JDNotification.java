/*
 * Callback receiving an entry name with its state and error codes.
 */
package com.syrira.jdialup;

public interface JDNotification {
		abstract public void notify(String entryName, int state, int errstate);
}
