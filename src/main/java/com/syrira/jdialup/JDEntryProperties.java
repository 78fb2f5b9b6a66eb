/*
 * Holds the settings of one dial-up entry as a mutable bean: public fields with matching get and
 * set methods, plus string constants for device types and int constants for VPN strategy and
 * redial. The fields are public, so callers can read or write them directly or through the
 * accessors, and both routes touch the same storage. No method checks any value. The sub-entry
 * array is passed by reference both ways, so edits to it show in every holder.
 */
package com.syrira.jdialup;

public class JDEntryProperties {
  /**
   * The device type values mix lowercase and uppercase, so a string compared with equals must
   * match the constant exactly.
   */
  public static final String Modem_TYPE = "modem";
  public static final String Isdn_TYPE = "isdn";
  public static final String X25_TYPE = "x25";
  public static final String Vpn_TYPE = "vpn";
  public static final String Pad_TYPE = "pad";
  public static final String Generic_TYPE = "GENERIC";
  public static final String Serial_TYPE = "SERIAL";
  public static final String FrameRelay_TYPE = "FRAMERELAY";
  public static final String Atm_TYPE = "ATM";
  public static final String Sonet_TYPE = "SONET";
  public static final String SW56_TYPE = "SW56";
  public static final String Irda_TYPE = "IRDA";
  public static final String Parallel_TYPE = "PARALLEL";
  public static final String PPPoE_TYPE = "pppoe";

  /** Default vpn strategy. */
  public static final int VS_Default     = 0;
  /** Pptp only. */
  public static final int VS_PptpOnly    = 1;
  /** Try PPTP first. */
  public static final int VS_PptpFirst   = 2;
  /** L2TP only. */
  public static final int VS_L2tpOnly    = 3;
  /** Try L2TP first. */
  public static final int VS_L2tpFirst   = 4;

  /** Disable redial. */
  public static final int RASIDS_Disabled = -1;
  /** Uses the system global value for redialing.  */
  public static final int RASIDS_UseGlobalValue = 0;

  /**
   * Until set, object fields are null, ints are 0 and booleans are false, and the getters return
   * those defaults as they are.
   */
  public String areaCode;
  public String deviceName;
  public String deviceType;
  public String ipAddress;
  public String ipaddrDns;
  public String ipaddrDnsAlt;
  public String localPhoneNumber;
  /**
   * Stored as given, with no range check; 0 is also the value before any set.
   */
  public int countryID;
  public boolean useCountryAndAreaCodes;
  public boolean swCompression;
  public boolean specificIPAddr;
  public boolean specificNameServers;
  public boolean remoteDefaultGateway;
  public boolean showDialingProgress;
  public boolean showNotification;
  public boolean previewUserPw;
  public boolean previewPhoneNumber;
  /**
   * The VS_ constants cover 0 to 4, but setVpnStrategy stores any int without checking it against
   * that range.
   */
  public int vpnStrategy;
  /**
   * No unit or bound is enforced here; the value is kept exactly as passed.
   */
  public int idleTimeout;
  /**
   * May be null when never set; no null check happens here.
   */
  public JDSubEntryProperties[] subEntries;

  public String getAreaCode() { return areaCode; }
  public String getDeviceName() { return deviceName; }
  public String getDeviceType() { return deviceType; }
  public String getIpAddress() { return ipAddress; }
  /**
   * Reads the field ipaddrDns, whose spelling differs from the accessor name.
   */
  public String getIpAddressDns() { return ipaddrDns; }
  public String getIpAddressDnsAlt() { return ipaddrDnsAlt; }
  public String getLocalPhoneNumber() { return localPhoneNumber; }

  public int getCountryID() { return countryID; }
  public boolean getUseCountryAndAreaCodes() { return useCountryAndAreaCodes; }
  public boolean getSwCompression() { return swCompression; }
  public boolean getSpecificIPAddr() { return specificIPAddr; }
  public boolean getSpecificNameServers() { return specificNameServers; }
  public boolean getRemoteDefaultGateway() { return remoteDefaultGateway; }
  public boolean getShowNotification() { return showNotification; }
  public int getVpnStrategy() { return vpnStrategy; }
  public boolean getShowDialingProgress() { return showDialingProgress; }
  public boolean getPreviewUserPw() { return previewUserPw; }
  public boolean getPreviewPhoneNumber() {  return previewPhoneNumber; }

  public int getIdleTimeout() { return idleTimeout; }
  /**
   * Returns the held array itself, not a copy, so writing into it changes this entry's
   * sub-entries.
   */
  public JDSubEntryProperties[] getSubEntries() { return subEntries; }

  // setter
  public void setAreaCode(String areaCode) { this.areaCode = areaCode; }
  /**
   * Each setter assigns its argument as is; null strings and any int are accepted and later
   * returned unchanged by the matching getter.
   */
  public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
  public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
  public void setIpAddress(String ipAddress){ this.ipAddress = ipAddress; }
  public void setIpAddressDns(String ipAddrDns){ this.ipaddrDns = ipAddrDns; }
  public void setIpAddressDnsAlt(String ipAddrDnsAlt){ this.ipaddrDnsAlt = ipAddrDnsAlt; }
  public void setLocalPhoneNumber(String localPhoneNumber){ this.localPhoneNumber = localPhoneNumber; }

  public void setCountryID(int countryID){ this.countryID = countryID; }
  public void setUseCountryAndAreaCodes(boolean useCountryAndAreaCodes) { this.useCountryAndAreaCodes = useCountryAndAreaCodes; }
  public void setSwCompression(boolean swCompression){ this.swCompression = swCompression; }
  public void setSpecificIPAddr(boolean specificIPAddr){ this.specificIPAddr = specificIPAddr; }
  public void setSpecificNameServers(boolean specificNameServers){ this.specificNameServers = specificNameServers; }
  public void setRemoteDefaultGateway(boolean remoteDefaultGateway){ this.remoteDefaultGateway = remoteDefaultGateway; }
  public void setShowNotification(boolean showNotification) { this.showNotification = showNotification; }
  public void setVpnStrategy(int vpnStrategy){ this.vpnStrategy = vpnStrategy; }
  public void setShowDialingProgress(boolean showDialingProgress) { this.showDialingProgress = showDialingProgress; }
  public void setPreviewUserPw(boolean previewUserPw) { this.previewUserPw = previewUserPw; }
  public void setPreviewPhoneNumber(boolean previewPhoneNumber) { this.previewPhoneNumber = previewPhoneNumber; }
  public void setIdleTimeout(int idleTimeout) { this.idleTimeout = idleTimeout; }
  /**
   * Keeps the caller's array reference, so later edits the caller makes to that array show through
   * getSubEntries.
   */
  public void setSubEntries(JDSubEntryProperties[] subEntries) { this.subEntries = subEntries; }

}
