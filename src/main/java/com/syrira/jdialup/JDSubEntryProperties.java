package com.syrira.jdialup;

/**
 * Plain holder for one sub-entry (device, device type and phone number) of a dial-up entry.
 * JDial.getEntryProperties fills one per device/type/phone triple that follows the entry's fields.
 */
public class JDSubEntryProperties {
  public String deviceName;
  public String deviceType;
  public String localPhoneNumber;
}
