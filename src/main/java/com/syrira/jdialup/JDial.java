package com.syrira.jdialup;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This class is a Dial-Up Networking management API. The methods of the class
 * allow an application to dial, hang up (disconnect), and enumerate existing
 * entries.
 */
public class JDial {
   private static final String dllNameOld = "jdialup";
   private static final String dllNameNew = "jdialup2";
   private static boolean libLoaded = false;

   // Dial and Hang up operations limited time, after which operation  fails
   private int dialTimeOut = 120000;   // milliseconds
   private int hangUpTimeOut = 10000;

   // Dial, hang up or error notifier
   private JDNotification dn = null;

   // Errors
   private final static String TRIAL_MES = "This is a trial version. Refer to www.dialvendor.example\r\nJust restart the application.";
   private final static int TRIAL_ERR = -100;

   /**
    * Result codes of dialAsync. Success is 1, and the failures are negative and distinct from the
    * -1, -3 and -7 returned by the entry-editing methods.
    */
   public final static int NO_SUCH_ENTRY = -10;
   public final static int ENTRY_IS_ACTIVE = -20;
   public final static int ENTRY_IS_DIALING = -30;
   public final static int BAD_CONNECTION = -40;
   public final static int EST_CONNECTION = 1;



   // This is a section for dll methods

   private native int dialUPAsyncNative(String entry, String user, String password);

   private native int hangUpNative(String entry);

   private native String[] getActiveConnsNative();

   private native String[] getDialingConnsNative();

   private static native String getErrorMessageNative(int error_code);

   private native String getServerPppIpNative(String entry);

   private native String getClientPppIpNative(String entry);

   private native String getDefaultEntryNative();

   private native String[] getEntriesNative();

   private native String[] getEntryPropertiesNative(String entry);

   private native int createModemEntryNative(String entry, String modem, String user, String password, String phone);

   private native int createEntryNative(String entry, String areaCode, String deviceName,
       String deviceType, String localPhoneNumber, int ipa, int ipb, int ipc, int ipd, int dna,
       int dnb, int dnc, int dnd, int dna2, int dnb2, int dnc2, int dnd2, int countryID,
       boolean useCountryAndAreaCodes, boolean swCompression,
       boolean specificIPAddr, boolean specificNameServers, boolean remoteDefaultGateway,
       boolean previewUserPw, boolean previewPhoneNumber, boolean showDialingProgress,
       boolean showNotification, int vpnStrategy, int idleTimeout, String user, String password,
       String[] subEntries);

   private native int createEntryDialogNative();

   private native int showEditEntryDialogNative(String entry);

   private native int renameEntryNative(String oldEntry, String newEntry);

   private native int deleteEntryNative(String entry);

   private native String[] getModemDeviceNamesNative();

   private native String[] getDeviceNamesNative(String filter);

   private native long getConnectionDurationNative(String entry);

   private native long getConnectionBytesTransmittedNative(String entry);

   private native long getConnectionBytesReceivedNative(String entry);

   private native long getConnectionSpeedNative(String entry);

   private native boolean isInternetConnectedNative();

    /**
     * Holds the load failure so the constructor can rethrow it wrapped in JDException. It stays
     * null when loading succeeds.
     */
    private static UnsatisfiedLinkError loadExc = null;
    static{
        try {
           if (!libLoaded) {
              String osName = System.getProperty("os.name");
              String osVersion = System.getProperty("os.version");

              // Windows 95, 98, Me and NT 4.x load the old library; every other OS name loads the
              // new one. If loading fails, libLoaded stays false and the error is kept for the
              // constructor.
              if (osName.indexOf("95") != -1  ||
                    osName.indexOf("98") != -1  ||
                    osName.indexOf("Me") != -1  ||
                    (osName.indexOf("NT") != -1  &&
                     osVersion.indexOf("4.") != -1)) // Old API for old OS's
                 System.loadLibrary(dllNameOld);
              else        // Using new API for Dial-Up Networking in all other cases
                 System.loadLibrary(dllNameNew);
              libLoaded = true;
           }
        }
        catch(UnsatisfiedLinkError ex) {
          loadExc = ex;
        }
    }
   /**
    * With this constructor an application will be notified of the operations notifications.
    */
   public JDial(JDNotification dn)
       throws JDException {
       // Construction fails when the native library did not load, carrying the original
       // UnsatisfiedLinkError. This means an instance can only be obtained once the library is
       // available.
       if (!libLoaded)
           throw new JDException(loadExc);
       this.dn = dn;
   }

   /**
    * This method returns whether or not an entry with the given name exists in the
    * phone-book. It returns true if the specified entry exists, and false otherwise.
    */
   public boolean entryExists(String entry) {
       if (!libLoaded)
           return false;
       String[] entries = getEntries();
       // Matching is exact and case-sensitive. A null entry never matches, because equals(null) is
       // false.
       if (entries == null || entries.length == 0)
        return false;
       for(int i = 0; i < entries.length; i++)
        if (entries[i].equals(entry))
         return true;
       return false;
   }

   /**
    * It checks that the given entry is in the list of active entries, and
    * returns true if so and false otherwise.
    */
   public boolean entryIsActive(String entry) {
       if (!libLoaded)
           return false;
       String[] activeConns = getActiveConns();
       if (activeConns == null || activeConns.length == 0)
        return false;
       for(int i = 0; i < activeConns.length; i++)
        if (activeConns[i].equals(entry))
         return true;
       return false;
   }

   /**
    * It checks that the given entry is in the list of dialing entries, and
    * returns true if so and false otherwise.
    */
   public boolean entryIsDialing(String entry) {
       if (!libLoaded)
           return false;
       String[] dialingConns = getDialingConns();
       if (dialingConns == null || dialingConns.length == 0)
        return false;
       for(int i = 0; i < dialingConns.length; i++)
        if (dialingConns[i].equals(entry))
         return true;
       return false;
   }

   /**
    * Dialing a connection or entry synchronously. Current method stops running thread until
    * dial-up connection is established. To stop this method waiting in separate
    * thread invoke hangUp() method of this class.
    * <p>
    * @return The method returns:
    * <br> -10 if no such entry in the RAS phone-book
    * <br> -20 if the given entry is active
    * <br> -30 if dialing to the given entry is in progress
    * <br>  1 if the connection established
    * <br> -40 otherwise
    */
   public int dialAsync(String entry) {
       // The pre-checks run in this order, and each one enumerates entries through a separate
       // native call. The first matching condition decides the return code.
       if (!entryExists(entry))
           return NO_SUCH_ENTRY;
       if (entryIsActive(entry))
           return ENTRY_IS_ACTIVE;
       if (entryIsDialing(entry))
           return ENTRY_IS_DIALING;

       // Dialing with the name user and password stored in the RAS phone-book
       int ret = dialUPAsyncNative(entry, null, null);
       System.gc();

       // Any native result other than 1 becomes BAD_CONNECTION, so the specific native error code
       // is not passed back to the caller.
       if (ret != 1) {
           if (ret == TRIAL_ERR)
               JOptionPane.showMessageDialog(null, TRIAL_MES,
                   "Message", JOptionPane.WARNING_MESSAGE);
           return BAD_CONNECTION;
       }
       else
           return EST_CONNECTION;
   }

   /**
    * Dialing synchronously a connection or entry with given username and password.
    * Current method stops running thread until
    * dial-up connection is established. To stop this method waiting in separate
    * thread invoke hangUp() method of this class.
    * <p>
    * @return The method returns:
    * <br> -10 if no such entry in the RAS phone-book
    * <br> -20 if the given entry is active
    * <br> -30 if dialing to the given entry is in progress
    * <br>  1 if the connection established
    * <br> -40 otherwise
    */
   public int dialAsync(String entry, String user, String password) {
       if (!entryExists(entry))
           return NO_SUCH_ENTRY;
       if (entryIsActive(entry))
           return ENTRY_IS_ACTIVE;
       if (entryIsDialing(entry))
           return ENTRY_IS_DIALING;

       int ret = dialUPAsyncNative(entry, user, password);
       System.gc();

       if (ret != 1) {
           if (ret == TRIAL_ERR)
               JOptionPane.showMessageDialog(null, TRIAL_MES,
                   "Message", JOptionPane.WARNING_MESSAGE);
           return BAD_CONNECTION;
       }
       else
           return EST_CONNECTION;
   }

   /**
    * Dialing a connection or entry in a separate thread.
    * Current method runs in non-blocking mode.
    */
   public void dialAsyncProcess(final String entry) {

       // The dial result is discarded. The caller gets no return code from this method, and it
       // returns before the dial finishes.
       Thread runner = new  Thread() {
         public void run() {
           dialAsync(entry);
         }
       };
       runner.start();
   }

   /**
    * Dialing a connection or entry with given username and password in a separate thread.
    * Current method runs in non-blocking mode.
    */
   public void dialAsyncProcess(final String entry, final String user, final String password) {

       Thread runner = new  Thread() {
         public void run() {
           dialAsync(entry,user,password);
         }
       };
       runner.start();
   }

   /**
    * This method hangs up (disconnects) the specified connection.
    * Note, that the name of the entry must be the same string that was passed to
    * the dialAsync() method.
    * <p>
    * @return true if the connection is terminated, false otherwise.
    */
   public boolean hangUp(String entry) {
       if (!libLoaded)
           return false;
       int ret = hangUpNative(entry);

       if (ret == TRIAL_ERR)
           JOptionPane.showMessageDialog(null, TRIAL_MES,
               "Message", JOptionPane.WARNING_MESSAGE);

       // True only when the native call returns exactly 1. TRIAL_ERR and every other code give
       // false.
       return (ret == 1);
   }

   private static boolean isAllowed(String entry) {
       // Rejects null, empty, and names containing any character Windows disallows in file names.
       // createModemEntry, createEntry and setEntryProperties return -1 for these.
       if (entry == null || entry.length() == 0)
           return false;
       final String[] forbiddenStr = {"\\", "/", ":", "*",
       "?", "\"", "<", ">", "|"
       };
       for (int i = 0; i < forbiddenStr.length; i++) {
           if (entry.indexOf(forbiddenStr[i]) >= 0)
               return false;
       }
       return true;
   }

   public int createModemEntry(String entry, String modem, String user, String password,
       String phone) {
       // Return codes used by the entry-editing methods: -3 when the library is not loaded, -1 for
       // a disallowed name, -7 for a missing entry (setEntryProperties only). Otherwise the native
       // result is passed through unchanged.
       if (!libLoaded)
           return -3;
       if (!isAllowed(entry))
           return -1;
       int ret = createModemEntryNative(entry, modem, user, password, phone);

       if (ret == TRIAL_ERR)
           JOptionPane.showMessageDialog(null, TRIAL_MES,
               "Message", JOptionPane.WARNING_MESSAGE);
       return ret;
   }

   // Splits a string into tokens, optionally upper-cased
   private static String[] tokenize(String s, boolean sf, String delim) {
       String[] cmd = null;

       // A null input returns null. An input containing only delimiters returns an empty array.
       if (s != null) {
           Vector v = new Vector();
           StringTokenizer t;
           // A null delimiter makes StringTokenizer split on whitespace. Empty tokens are never
           // produced, so "10..0.1" with "." yields three tokens rather than four.
           if (delim == null)
               t = new StringTokenizer(s);
           else
               t = new StringTokenizer(s, delim);
           while (t.hasMoreTokens()) {
               v.addElement(t.nextToken());
           }
           cmd = new String[v.size()];
           for (int i = 0; i < cmd.length; i++) {
               // Upper-casing uses the default locale.
               cmd[i] = (!sf) ? (String) v.elementAt(i) :
                   ( (String) v.elementAt(i)).toUpperCase();
           }
       }
       else {
           cmd = null;
       }
       return cmd;
   }

   public int createEntry(String entry, JDEntryProperties properties, String user, String password) {
       if (!libLoaded)
           return -3;
       // argument checking
       if (!isAllowed(entry))
           return -1;

       String ipAddress = properties.getIpAddress();
       int ipa = 0, ipb = 0, ipc = 0, ipd = 0;
       if (ipAddress != null && ipAddress.length() != 0) {
           final String[] ips = tokenize(ipAddress, false, ".");
           ipa = new Integer(ips[0]).intValue();
           ipb = new Integer(ips[1]).intValue();
           ipc = new Integer(ips[2]).intValue();
           ipd = new Integer(ips[3]).intValue();
       }

       String ipAddressDns = properties.getIpAddressDns();
       int dna = 0, dnb = 0, dnc = 0, dnd = 0;
       if (ipAddressDns != null && ipAddressDns.length() != 0) {
           final String[] ips = tokenize(ipAddressDns, false, ".");
           dna = new Integer(ips[0]).intValue();
           dnb = new Integer(ips[1]).intValue();
           dnc = new Integer(ips[2]).intValue();
           dnd = new Integer(ips[3]).intValue();
       }

       String ipAddressDnsAlt = properties.getIpAddressDnsAlt();
       int dna2 = 0, dnb2 = 0, dnc2 = 0, dnd2 = 0;
       if (ipAddressDnsAlt != null && ipAddressDnsAlt.length() != 0) {
           final String[] ips = tokenize(ipAddressDnsAlt, false, ".");
           dna2 = new Integer(ips[0]).intValue();
           dnb2 = new Integer(ips[1]).intValue();
           dnc2 = new Integer(ips[2]).intValue();
           dnd2 = new Integer(ips[3]).intValue();
       }

       // subentries
       String[] subEntriesStr = null;
       if (properties.getSubEntries() != null && properties.getSubEntries().length > 0) {
           // Subentries are flattened into triples in the same order getEntryProperties reads them
           // back. For example, two subentries give a six-element array: device0, type0, phone0,
           // device1, type1, phone1. With no subentries the native side receives null.
           subEntriesStr = new String[(properties.getSubEntries().length) * 3];
           for (int i = 0; i < properties.getSubEntries().length; i++) {
               subEntriesStr[i * 3 + 0] = properties.getSubEntries()[i].deviceName;
               subEntriesStr[i * 3 + 1] = properties.getSubEntries()[i].deviceType;
               subEntriesStr[i * 3 + 2] = properties.getSubEntries()[i].localPhoneNumber;
           }
       }

       // The argument order must match the createEntryNative declaration exactly. All parameters
       // are positional, and several adjacent ones share a type, so a swap would not be caught at
       // compile time.
       int ret = createEntryNative(entry,
           properties.getAreaCode(),
           properties.getDeviceName(),
           properties.getDeviceType(),
           properties.getLocalPhoneNumber(),
           ipa, ipb, ipc, ipd,
           dna, dnb, dnc, dnd,
           dna2, dnb2, dnc2, dnd2,
           properties.getCountryID(), properties.getUseCountryAndAreaCodes(),
           properties.getSwCompression(),
           properties.getSpecificIPAddr(), properties.getSpecificNameServers(),
           properties.getRemoteDefaultGateway(),
           properties.getPreviewUserPw(), properties.getPreviewPhoneNumber(),
           properties.getShowDialingProgress(), properties.getShowNotification(),
           properties.getVpnStrategy(), properties.getIdleTimeout(),
           user, password, subEntriesStr);

       if (ret == TRIAL_ERR)
           JOptionPane.showMessageDialog(null, TRIAL_MES,
               "Message", JOptionPane.WARNING_MESSAGE);
       return ret;
   }

   public int setEntryProperties(String entry, JDEntryProperties properties, String user,
       String password) {
       if (!libLoaded)
           return -3;
       if (!isAllowed(entry))
           return -1;

       if (!entryExists(entry))
           return -7;
       int ret;
       // Updating reuses createEntry with the same name, so the existing entry is written over
       // with the given properties. The existence check above is what makes this an update, and a
       // missing entry returns -7 instead.
       ret = createEntry(entry, properties, user, password);

       if (ret == TRIAL_ERR)
           JOptionPane.showMessageDialog(null, TRIAL_MES,
               "Message", JOptionPane.WARNING_MESSAGE);
       return ret;
   }

   public int setEntryProperties(String entry, JDEntryProperties properties) {
       if (!libLoaded)
           return -3;
       if (!isAllowed(entry))
           return -1;

       if (!entryExists(entry))
           return -7;
       int ret;
       ret = createEntry(entry, properties, null, null);

       if (ret == TRIAL_ERR)
           JOptionPane.showMessageDialog(null, TRIAL_MES,
               "Message", JOptionPane.WARNING_MESSAGE);
       return ret;
   }

   public JDEntryProperties getEntryProperties(String entry) {
       if (!entryExists(entry))
           return null;
       JDEntryProperties ep = new JDEntryProperties();
       String[] res = getEntryPropertiesNative(entry);

       // A one-element result is taken as the TRIAL_ERR signal rather than as data. A null result,
       // or any other length under 19, falls through to the final null return.
       if (res != null && res.length == 1) {
           JOptionPane.showMessageDialog(null, TRIAL_MES,
               "Message", JOptionPane.WARNING_MESSAGE);
           return null;
       }

       // The native result is positional: 19 fixed fields (indexes 0 to 18), then one triple of
       // device name, device type and local phone number per subentry. This order is not the
       // createEntryNative parameter order; for example, showNotification is at 13 and
       // showDialingProgress at 16.
       if (res != null && res.length >= 19) {
           ep.areaCode = res[0];
           ep.deviceName = res[1];
           ep.deviceType = res[2];
           ep.localPhoneNumber = res[3];
           ep.ipAddress = res[4];
           ep.ipaddrDns = res[5];
           ep.ipaddrDnsAlt = res[6];
           ep.countryID = new Integer(res[7]).intValue();
           // Only the exact string "1" maps to true. Any other value, including "true", maps to
           // false.
           ep.useCountryAndAreaCodes = res[8].equals("1") ? true : false;
           ep.swCompression = res[9].equals("1") ? true : false;
           ep.specificIPAddr = res[10].equals("1") ? true : false;
           ep.specificNameServers = res[11].equals("1") ? true : false;
           ep.remoteDefaultGateway = res[12].equals("1") ? true : false;
           ep.showNotification = res[13].equals("1") ? true : false;
           ep.vpnStrategy = new Integer(res[14]).intValue();
           ep.idleTimeout = new Integer(res[15]).intValue();
           ep.showDialingProgress = res[16].equals("1") ? true : false;
           ep.previewUserPw = res[17].equals("1") ? true : false;
           ep.previewPhoneNumber = res[18].equals("1") ? true : false;

           if (res.length > 19) {
               // Integer division drops a trailing partial triple. For example, length 25 gives
               // (25 - 19) / 3 = 2 subentries, read from indexes 19-21 and 22-24. Length 20 or 21
               // gives 0, so subEntries keeps its default.
               int subentriesNumber = (res.length - 19) / 3;
               if (subentriesNumber > 0) {
                   ep.subEntries = new JDSubEntryProperties[subentriesNumber];
                   for (int i = 0; i < subentriesNumber; i++) {
                       ep.subEntries[i] = new JDSubEntryProperties();
                       ep.subEntries[i].deviceName = res[18 + i * 3 + 1];
                       ep.subEntries[i].deviceType = res[18 + i * 3 + 2];
                       ep.subEntries[i].localPhoneNumber = res[18 + i * 3 + 3];
                   }
               }
           }
           return ep;
       }
       return null;
   }

   public boolean showCreateEntryDialog() {
       if (!libLoaded)
           return false;
       int ret = createEntryDialogNative();

       if (ret == TRIAL_ERR)
           JOptionPane.showMessageDialog(null, TRIAL_MES,
               "Message", JOptionPane.WARNING_MESSAGE);
       return (ret == 1);
   }

   public void showEditEntryDialog(String entry) {
       if (!libLoaded)
           return;
       int ret = showEditEntryDialogNative(entry);

       if (ret == TRIAL_ERR)
           JOptionPane.showMessageDialog(null, TRIAL_MES,
               "Message", JOptionPane.WARNING_MESSAGE);
   }

   public boolean renameEntry(String oldEntry, String newEntry) {
       if (!libLoaded)
           return false;
       int ret = renameEntryNative(oldEntry, newEntry);

       if (ret == TRIAL_ERR)
           JOptionPane.showMessageDialog(null, TRIAL_MES,
               "Message", JOptionPane.WARNING_MESSAGE);
       return (ret == 1);
   }

   public boolean deleteEntry(String entry) {
       if (!libLoaded)
           return false;
       int ret = deleteEntryNative(entry);

       if (ret == TRIAL_ERR)
           JOptionPane.showMessageDialog(null, TRIAL_MES,
               "Message", JOptionPane.WARNING_MESSAGE);
       return (ret == 1);
   }

   /**
    * This method returns a list of active connections.
    * The method returns an array of strings with the names of
    * the connections. Each entry is a name in the phone book that is in an active state.
    */
   public synchronized String[] getActiveConns() {
       if (!libLoaded)
           return null;
       return getActiveConnsNative();
   }

   /**
    * This method returns a list of the connections that are in the process of dialing.
    * The method returns an array of strings with the names of the connections.
    */
   public synchronized String[] getDialingConns() {
       if (!libLoaded)
           return null;
       return getDialingConnsNative();
   }

   /**
    * This method returns a list of existing dial-up networking entries
    * as a String array.
    */
   public String[] getEntries() {
       if (!libLoaded)
           return null;
       return getEntriesNative();
   }

   public String[] getModemDeviceNames() {
       if (!libLoaded)
           return null;
       return getModemDeviceNamesNative();
   }

   public String[] getDeviceNames(String filter) {
       if (!libLoaded)
           return null;
       return getDeviceNamesNative(filter);
   }

   /**
    * Notifying a listener on states changes
    */
   private synchronized void notifyDialingState(String name, int rasConnState, int rasConnErr) {
       // A null listener is allowed; notifications are then silently dropped. Being synchronized,
       // notifications are delivered one at a time per instance.
       if (dn != null)
           dn.notify(name, rasConnState, rasConnErr);
   }

   /**
    * Number of milliseconds to wait before assuming dial operation failed.
    * Default is 2 minutes.
    */
   public int getDialTimeOut() {
       return dialTimeOut;
   }

   public void setDialTimeOut(int dto) {
       dialTimeOut = dto;
   }

   /**
    * Number of milliseconds to wait before assuming hang up operation failed.
    * Default is 10 seconds.
    */
   public int getHangUpTimeOut() {
       return hangUpTimeOut;
   }

   public void setHangUpTimeOut(int hto) {
       hangUpTimeOut = hto;
   }

   /**
    * This method takes the unique error code of a failed operation and returns
    * a user-friendly message describing the problem that occurred.
    * If the code is zero, the method returns an empty string.
    */
   public static String getErrorMessage(int error_code) {
       if (!libLoaded)
           return null;
       if (error_code != 0)
           return getErrorMessageNative(error_code);
       else
           return "";
   }

   /**
    * This method allows retrieving the PPP server IP address of a dial-up connection.
    */
   public String getServerPppIp(String entry) {
       if (!libLoaded)
           return null;
       // A null entry returns "" rather than null. Null here means only that the library is not
       // loaded.
       if (entry != null)
           return getServerPppIpNative(entry);
       else
           return "";
   }

   /**
    * This method allows retrieving the PPP client IP address of a dial-up connection.
    */
   public String getClientPppIp(String entry) {
       if (!libLoaded)
           return null;
       if (entry != null)
           return getClientPppIpNative(entry);
       else
           return "";
   }

   public String getDefaultEntry() {
       if (!libLoaded)
           return null;
       String de = getDefaultEntryNative();
       // Null or empty means failure, so null is returned. The no-default marker returns "" so
       // callers can tell "no default entry" apart from an error. Any other string beginning with
       // "\#" is treated as an error marker and also yields null.
       if (de == null || de.length() == 0)
           return null;
       else if (de.equals("\\#no default entries#\\"))
           return "";
       else if (de.startsWith("\\#"))
           return null;
       else return de;
   }

   /**
    * This method returns the connection time for the given connection.
    * -1 if an error occurs.
    */
   public long getConnectionDuration(String entry) {
       if (!libLoaded)
           return -1;
       // A null entry and a missing library both return -1, the same value used for native errors.
       if (entry != null)
           return getConnectionDurationNative(entry);
       else
           return -1;
   }

   /**
    * This method returns the number of bytes transmitted for the given connection.
    * -1 if an error occurs.
    */
   public long getConnectionBytesTransmitted(String entry) {
       if (!libLoaded)
           return -1;
       if (entry != null)
           return getConnectionBytesTransmittedNative(entry);
       else
           return -1;
   }

   /**
    * This method returns the number of bytes received for the given connection.
    * -1 if an error occurs.
    */
   public long getConnectionBytesReceived(String entry) {
       if (!libLoaded)
           return -1;
       if (entry != null)
           return getConnectionBytesReceivedNative(entry);
       else
           return -1;
   }

   /**
    * This method returns the connection speed for the given connection.
    * -1 if an error occurs.
    */
   public long getConnectionSpeed(String entry) {
       if (!libLoaded)
           return -1;
       if (entry != null)
           return getConnectionSpeedNative(entry);
       else
           return -1;
   }

   public boolean isInternetConnected() {
       if (!libLoaded)
           return false;
       return isInternetConnectedNative();
   }

}
