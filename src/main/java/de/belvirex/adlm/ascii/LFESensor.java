/*
 * Parses one sensor definition from a six-field text record and turns raw byte readings into
 * either a scaled measurement or an on/off state. The constructor sets the names, unit, factor and
 * offset only when the record is complete and both numbers parse; otherwise the status channel
 * name stays null and isValid reports false. getValue joins a high and a low byte into a count
 * from 0 to 4095, then applies factor and offset. getUbState reads only the top bit of a single
 * byte. Both return NaN when the input is not a number or is out of byte range. Field 0 of the
 * record is never read.
 */
package de.belvirex.adlm.ascii;

public class LFESensor {

    private boolean DEBUG = false;
    private String strChannelNameUb = null;
    private String strChannelName = null;
    private String strUnit = null;
    private double dFactor = 1d;
    private double dOffset = 0d;
    private int iChannelIndex = 0;

    /**
     * Returns false for a null array, for a length other than iSize when iSize is zero or more, or
     * for any null or empty element. A negative iSize skips the length check.
     */
    public static boolean isComplete(String[] arr, int iSize) {
	if (arr == null) return false;
	if (iSize > -1 && arr.length != iSize) return false;
	for (String str : arr) if (str == null || str.length() == 0) return false;
	return true;
    }

    public boolean isValid() {
	if (strChannelNameUb != null) return true;
	return false;
    }

    public String getChannelNameUb() {
    	return strChannelNameUb;
    }
    public String getChannelName() {
    	return strChannelName;
    }
    public String getUnit() {
    	return strUnit;
    }
    public double getFactor() {
    	return dFactor;
    }
    public double getOffset() {
    	return dOffset;
    }
    public int getChannelIndex() {
    	return iChannelIndex;
    }
    public void setChannelIndex(int iChannelIndex) {
    	this.iChannelIndex = iChannelIndex;
    }

    public LFESensor(String[] arr) {
	if (isComplete(arr, 6) == false) return;
	try {
	    // Commas become dots, so "0,5" parses as 0.5. The names are assigned only after both
	    // numbers parse, so a bad number leaves strChannelNameUb null and the sensor invalid.
	    dFactor = Double.parseDouble(arr[4].replace(",", ".").trim());
	    dOffset = Double.parseDouble(arr[5].replace(",", ".").trim());
	    strChannelNameUb = arr[1].trim();
	    strChannelName = arr[2].trim();
	    strUnit = arr[3].trim();
	} catch (NumberFormatException e) {
	}
    }

    public double getUbState(String strHigh) {
	double result = Double.NaN;
	try {
		if (DEBUG) System.out.println("U >-- '" +strHigh +"'");
	    int iState = Integer.parseInt(strHigh.trim());
	    if (DEBUG) System.out.println("U =>- " +iState);
	    // Values 0 to 127 give 0 and values 128 to 255 give 1, so "200" yields 1. Values outside 0
	    // to 255 leave the result as NaN.
	    if (iState > -1 && iState < 256) result = (iState < 128)?0d:1d;
	    if (DEBUG) System.out.println("U ==> " +result);
	} catch (NumberFormatException e) {
	}
	return result;
    }

    public double getValue(String strHigh, String strLow) {
	double result = Double.NaN;
	try {
		if (DEBUG) System.out.println("V >-- '" +strHigh +"' '" +strLow +"'");
	    int iHigh = Integer.parseInt(strHigh.trim());
	    int iLow = Integer.parseInt(strLow.trim());
	    if (DEBUG) System.out.println("V =>- " +iHigh +" " +iLow);
	    if (iHigh > -1 && iHigh < 256 && iLow > -1 && iLow < 256) {
		// Only the low four bits of the high byte count. For high 18 (0x12) and low 52 the count
		// is 2*256+52=564, and the result is 564*factor+offset.
		int iValue = iHigh % 16 * 256 + iLow;
		result = (iValue * dFactor + dOffset);
	    }
	    if (DEBUG) System.out.println("V ==> " +result);
	} catch (NumberFormatException e) {
	}
	return result;
    }

    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append("LFESensor(");
	sb.append(strChannelNameUb);
	sb.append(", ");
	sb.append(strChannelName);
	sb.append(", ");
	sb.append(strUnit);
	sb.append(", ");
	sb.append(dFactor);
	sb.append(", ");
	sb.append(dOffset);
	sb.append(", ");
	sb.append(iChannelIndex);
	sb.append(")");
	return sb.toString();
    }
}
