/*
 * Builds SimpleDateFormat instances that share one lazily built time zone: GMT with the JVM
 * default zone's raw offset set on it, so times come out at the standard offset all year, with no
 * daylight saving shift. initTimeZone fills the zone, the raw offset and the display name together
 * under the class lock. The null check means this happens only once. setTimeZone, create,
 * getRawOffset and getTimeZoneName call it first. createUTC and createWithDaylightSaving do not
 * use the shared zone.
 */
package de.belvirex.adlm.connection;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

//##############################################################
public class DateFormatFactory {
	//-----------------------------------------------------
	
	private static TimeZone timeZone = null;
    private static String timeZoneName = null;
    private static int iOffset = 0;

    /**
     * Built during class initialization through create, so the shared fixed-offset zone already
     * exists before any other method runs.
     */
    public static SimpleDateFormat def = DateFormatFactory.create("dd.MM.yyyy HH:mm:ss");

    //----------------------------------------------------------
    public static void setTimeZone(Calendar calendar) {

        initTimeZone();

        if (calendar != null) {
            calendar.setTimeZone(DateFormatFactory.timeZone);
        }
    }

    //----------------------------------------------------------
    private static synchronized void initTimeZone() {

        // The offset and name are read from the default zone before timeZone is replaced, so they
        // still describe the JVM's own zone.
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
            iOffset = timeZone.getRawOffset();
            timeZoneName = timeZone.getDisplayName();
            // getTimeZone returns a new zone object, so setting its raw offset leaves the JVM
            // default untouched. A default raw offset of 3600000 gives a zone fixed at +1h in
            // every season.
            timeZone = TimeZone.getTimeZone("GMT");
            timeZone.setRawOffset(iOffset);
        }
    }
    //----------------------------------------------------------
    public static String format(long lUnixTime) {
        // Uses def, so the result is in the fixed-offset zone with the pattern dd.MM.yyyy
        // HH:mm:ss.
        return def.format(lUnixTime);
    }
    //----------------------------------------------------------
    public static SimpleDateFormat create(String strFormat) {        
        initTimeZone();

        SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
        sdf.setTimeZone(timeZone);
        
        return sdf;
    }
    //----------------------------------------------------------
    public static SimpleDateFormat createUTC(String strFormat) {        
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        
        return sdf;
    }
    //----------------------------------------------------------
    public static SimpleDateFormat createWithDaylightSaving(String strFormat) {        
        // No zone is set, so the format keeps the JVM default zone, including any daylight saving
        // rules.
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
        	
        return sdf;
    }
    //----------------------------------------------------------
    public static int getRawOffset() {
        initTimeZone();

        return DateFormatFactory.iOffset;
    }

    //----------------------------------------------------------
    public static String getTimeZoneName() {
        initTimeZone();

        // The display name of the default zone, two spaces, then the translated text for the
        // "without_daylight_saving" key.
        return new StringBuilder(DateFormatFactory.timeZoneName)
                .append("  ")
                .append(AdlmDictionary.translate("without_daylight_saving"))
                .toString();
    }
	//----------------------------------------------------------
    public static String getNextSolidHour() {
    	long lNextSolidHour = System.currentTimeMillis();

    	// Integer division drops the part past the last full hour since the epoch, and the next
    	// two steps add one hour and scale back to milliseconds. At 10:37:12 UTC this gives the
    	// millis for 11:00:00 UTC. Hour boundaries are UTC-based, not local.
    	lNextSolidHour /= (1000 * 60 * 60);
    	lNextSolidHour += 1;
    	lNextSolidHour *= (1000 * 60 * 60);
    	
    	return Long.toString(lNextSolidHour);
    }
	//-----------------------------------------------------
}
//##############################################################
