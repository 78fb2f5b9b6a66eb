/*
 * Derives the license state from a product key stored in the config XML. The key is encoded with
 * XOR.xor using the company name; decoded, it is a letter, s or c, followed by a millisecond
 * value. getVersionType compares that value with two fixed markers for full and one-connection
 * licenses, and otherwise treats it as a trial deadline. getVersionString turns the type into
 * display text. When the company or key node is created with its default, config is saved, and the
 * default key is a server trial ending 30 days after creation.
 */
package de.belvirex.adlm.connection;

import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class Version {

    private final static String strVersion = "3.0.11";
    private final static String strDefaultCompany = "Example Company";
    /**
     * These type codes are returned by getVersionType and accepted by createKey.
     */
    public final static int KEY_ERROR = 0;
    public final static int FULL_VERSION = 1;
    public final static int DAYS30_VALID = 2;
    public final static int DAYS30_EXPIRED = 3;
    public final static int ONE_CONNECTION = 4;
    private final static long lFullVersion = 139570200000L;
    private final static long lOneConnection = 219625200000L;
    /**
     * 1000 * 60 * 60 * 24 * 30 = 2,592,000,000 ms, which exceeds the int range, so it is computed
     * in longs.
     */
    private final static long l30Days = 1000L * 60L * 60L * 24L * 30L;

    public static String getVersionNumber() {
        return strVersion;
    }

    public static String getVersionString() {
        String strResult = null;

        switch (getVersionType()) {
            case KEY_ERROR:
                strResult = "Invalid Key Found";
                break;
            case FULL_VERSION:
                strResult = "Full Version";
                break;
            case DAYS30_VALID:
                strResult = "30 Days Trial Version (" + getEvaluationTimeLeftString() + " left)";
                break;
            case DAYS30_EXPIRED:
                strResult = "30 Days Trial Version (expired)";
                break;
            case ONE_CONNECTION:
                strResult = "One Connection Version";
                break;
        }

        return strResult;
    }

    /**
     * A timeout equal to one of the two markers selects that type. Otherwise, a deadline already
     * past or more than 30 days ahead counts as expired, so a deadline 31 days out is rejected.
     * Only exceptions give KEY_ERROR; a non-numeric key body yields 0 and therefore counts as
     * expired.
     */
    public static int getVersionType() {
        int iResult = KEY_ERROR;
        try {
            long lNow = System.currentTimeMillis();
            long lTimeout = getEvaluationTimeout();
            if (lTimeout == lFullVersion) {
                iResult = FULL_VERSION;
            } else if (lTimeout == lOneConnection) {
                iResult = ONE_CONNECTION;
            } else if ((lTimeout - lNow) < 0) {
                iResult = DAYS30_EXPIRED;
            } else if ((lTimeout - lNow) > l30Days) {
                iResult = DAYS30_EXPIRED;
            } else {
                iResult = DAYS30_VALID;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            iResult = KEY_ERROR;
        }
        return iResult;
    }

    /**
     * The s prefix of the decoded key marks a server version; any error yields false.
     */
    public static boolean isServerVersion() {
        boolean bResult = false;
        try {
            bResult = getKey().startsWith("s");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bResult;
    }

    /**
     * Saves config when the company node was just created with the default; on IOException it
     * returns the error text instead.
     */
    public static String getCompany() {
        String strCompany = "Key parsing ERROR";
        try {
            XMLNode xConfig = XML.create("config", new XMLNode("adl_m"));
            XMLNode xCompany = xConfig.get("company", strDefaultCompany);
            if (xCompany.wasJustCreated()) {
                XML.save("config");
            }
            strCompany = xCompany.getInnerText();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return strCompany;
    }

    /**
     * The key must be the encoded form, because getKey decodes it with this same company. The tree
     * update refreshes the displayed state.
     */
    public static void setKey(String strCompany, String strKey) {
        try {
            XMLNode xConfig = XML.create("config", new XMLNode("adl_m"));
            xConfig.get("company", strCompany).setInnerText(strCompany);
            xConfig.get("product_key", strKey).setInnerText(strKey);
            XML.save("config");
            AdlMMainFrame.myAdlMTree.update();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The company is resolved first because the default key is encoded with the company text. A
     * key read back with a different company decodes to a different string.
     */
    private static String getKey() throws IOException {
        XMLNode xConfig = XML.create("config", new XMLNode("adl_m"));
        XMLNode xCompany = xConfig.get("company", strDefaultCompany);
        XMLNode xProductKey = xConfig.get("product_key", createDefaultKey(xCompany.getInnerText()));
        if (xCompany.wasJustCreated() || xProductKey.wasJustCreated()) {
            XML.save("config");
        }
        return XOR.xor(xProductKey.getInnerText(), xCompany.getInnerText());
    }

    private static String createDefaultKey(String strCompany) {
        return createKey(strCompany, DAYS30_VALID, true);
    }

    private static String createKey(String strCompany, int iVersionType, boolean isServerVersion) {
        long lTime = 0;
        switch (iVersionType) {
            case FULL_VERSION:
                lTime = lFullVersion;
                break;
            case ONE_CONNECTION:
                lTime = lOneConnection;
                break;
            default:
                lTime = System.currentTimeMillis() + l30Days;
                break;
        }
        // The plain key is "s" or "c" followed by the decimal time digits, which are valid base-36
        // characters for XOR.
        String strKey = (isServerVersion ? "s" : "c") + lTime;
        return XOR.xor(strKey, strCompany);
    }

    /**
     * Drops the leading letter and parses the rest as the timeout; a non-numeric remainder yields
     * 0.
     */
    private static long getEvaluationTimeout() throws IOException {
        try {
            return Long.parseLong(getKey().substring(1));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static String getEvaluationTimeLeftString() {
        long lTimeLeft = 0;
        try {
            lTimeLeft = getEvaluationTimeout() - System.currentTimeMillis();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "Key parsing ERROR";
        }
        // Splits the remaining milliseconds into days, hours, minutes and seconds by division and
        // subtraction; for example, 90,061,000 ms becomes "1d 1h 1m 1s".
        long lDays = lTimeLeft / 24 / 60 / 60 / 1000;
        lTimeLeft -= lDays * 24 * 60 * 60 * 1000;
        long lHours = lTimeLeft / 60 / 60 / 1000;
        lTimeLeft -= lHours * 60 * 60 * 1000;
        long lMinutes = lTimeLeft / 60 / 1000;
        lTimeLeft -= lMinutes * 60 * 1000;
        long lSeconds = lTimeLeft / 1000;

        StringBuilder sbResult = new StringBuilder();
        sbResult.append(lDays+"d ");
        sbResult.append(lHours+"h ");
        sbResult.append(lMinutes+"m ");
        sbResult.append(lSeconds+"s");

        return sbResult.toString();
    }
}
