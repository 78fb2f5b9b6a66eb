/*
 * Maps dial-up connection state codes to short English descriptions. Each state has an int
 * constant, and getStateString turns a code into text through a switch over those constants. The
 * class is abstract and has only static members, so it is used without creating instances.
 */
package com.syrira.jdialup;

/**
 * Dial-up connection state codes and their readable descriptions.
 */
public abstract class JDState {
	/**
	 * Codes run from 0 to 23 and then 25 to 29. No constant takes 24, so getStateString(24) falls
	 * to the default and returns "Unknown state".
	 */
	public static final int Ras_OpenPort = 0;
	public static final int Ras_PortOpened = 1;//RASCS_PortOpened
	public static final int Ras_ConnectDevice = 2;
	public static final int Ras_DeviceConnected = 3;
	public static final int Ras_AllDevicesConnected = 4;
	public static final int Ras_Authenticate = 5;
	public static final int Ras_AuthNotify = 6;
	public static final int Ras_AuthRetry = 7;
	public static final int Ras_AuthCallback = 8;
	public static final int Ras_AuthChangePassword = 9;
	public static final int Ras_AuthProject = 10;
	public static final int Ras_AuthLinkSpeed = 11;
	public static final int Ras_AuthAck = 12;
	public static final int Ras_ReAuthenticate = 13;
	public static final int Ras_Authenticated = 14;
	public static final int Ras_PrepareForCallback = 15;
	public static final int Ras_WaitForModemReset = 16;
	public static final int Ras_WaitForCallback = 17;
	public static final int Ras_Projected = 18;
	public static final int Ras_StartAuthentication = 19;
	public static final int Ras_CallbackComplete = 20;
	public static final int Ras_LogonNetwork = 21;
	public static final int Ras_SubEntryConnected = 22;
	public static final int Ras_SubEntryDisconnected = 23;
	public static final int Ras_RetryAuthentication = 25;
	public static final int Ras_CallbackSetByCaller = 26;
	public static final int Ras_PasswordExpired = 27;
	public static final int Ras_Connected = 28;
	public static final int Ras_Disconnected = 29;

	/**
	 * These two codes sit apart from the 0 to 29 range. getStateString has a case for ERROR_STATE,
	 * giving "Error", but none for DIAL_TIMEOUT, so 98 returns "Unknown state".
	 */
	public static final int DIAL_TIMEOUT = 98;
	public static final int ERROR_STATE = 99;

	/**
	 * Each code is matched against the constants above and gets a fixed string. For example, 28
	 * matches Ras_Connected and returns "Connected". Any unmatched int, including negative ones,
	 * falls to the default.
	 */
	public static final String getStateString(int state) {
		switch(state) {
			case Ras_OpenPort:               return "Opening port";
			case Ras_PortOpened:             return "Port opened";
			case Ras_ConnectDevice:          return "Connecting device";
			case Ras_DeviceConnected:        return "Device connected";
			case Ras_AllDevicesConnected:    return "All devices connected";
			case Ras_Authenticate:           return "Start authenticating";
			case Ras_AuthNotify:             return "Authentication: notify";
			case Ras_AuthRetry:              return "Authentication: retry";
			case Ras_AuthCallback:           return "Authentication: callback";
			case Ras_AuthChangePassword:     return "Authentication: change password";
			case Ras_AuthProject:            return "Authentication: projecting";
			case Ras_AuthLinkSpeed:          return "Authentication: link speed";
			case Ras_AuthAck:                return "Authentication: acknowledge";
			case Ras_ReAuthenticate:         return "Authentication: reauthenticate";
			case Ras_Authenticated:          return "Authenticated";
			case Ras_PrepareForCallback:     return "Preparing for callback";
			case Ras_WaitForModemReset:      return "Waiting for modem reset";
			case Ras_WaitForCallback:        return "Waiting for callback";
			case Ras_Projected:              return "Projected";
			case Ras_StartAuthentication:    return "Start authentication";
			case Ras_CallbackComplete:       return "Callback complete";
			case Ras_LogonNetwork:           return "Logging on network";
			case Ras_SubEntryConnected:      return "Subentry connected";
			case Ras_SubEntryDisconnected:   return "Subentry disconnected";
			case Ras_RetryAuthentication:    return "Retry Authentication";
			case Ras_CallbackSetByCaller:    return "Callback set by caller";
			case Ras_PasswordExpired:        return "Password expired";
			case Ras_Connected:              return "Connected";
			case Ras_Disconnected:           return "Disconnected";
			case ERROR_STATE:                return "Error";
			// Reached for every code without a case, so the method never returns null.
			default:                         return "Unknown state";
		}
	}


}
