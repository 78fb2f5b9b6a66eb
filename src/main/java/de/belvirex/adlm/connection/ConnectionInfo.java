/*
 * Holds a string property map that describes one connection run and is passed to the processing
 * steps. Setting one of four process keys (modem_connection, download, conversion, import) also
 * builds a translated report line and adds it to Report; any other key is only stored.
 * startConnection records the connection name, the start time in milliseconds and the start type.
 * clone gives a copy whose map changes do not reach the original.
 */
package de.belvirex.adlm.connection;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class ConnectionInfo {

    public final static String P_CONNECTION_NAME = "connection_name";
    public final static String P_START_TIME = "start_time";
    public final static String P_START_TYPE = "start_type";
    public final static String P_FILENAME_IN = "filename_in";
    public final static String P_FILEPATH_IN = "filepath_in";
    public final static String P_FILENAME_BACKUP = "filename_backup";
    public final static String P_FILENAME_OUT = "filename_out";
    public final static String P_FIRST_RECORD = "first_record";
    public final static String P_LAST_RECORD = "last_record";
    public final static String P_NUMBER_RECORDS = "number_records";

    public final static String P_MODEM_CONNECTION = "modem_connection";
    public final static String P_DOWNLOAD = "download";
    public final static String P_IMPORT = "import";
    public final static String P_CONVERSION = "conversion";
    public final static String P_READ_DATA = "read_data";
    public final static String P_WRITE_FILE = "write_file";
    public final static String P_WRITE_DATABASE = "write_database";

    /**
     * Package-visible and possibly shared: the map-taking constructor stores its argument as it
     * is.
     */
    HashMap<String, String> hmProp;

    public ConnectionInfo clone() {
    	HashMap<String, String> hmCopy = new HashMap<String, String>();
    	// A new map holds the same string entries. Strings are immutable, so later puts on either
    	// side stay separate.
    	hmCopy.putAll(hmProp);
        return new ConnectionInfo(hmCopy);
    }

    @Override
    public String toString() {
        return hmProp.toString();
    }

    public void setProp(String strKey, long lTime) {
	setProp(strKey, Long.toString(lTime));
    }

    public void setProp(String strKey, String strValue) {
		hmProp.put(strKey, strValue);
		// Report
		String strProcess = null;
        // Only these four keys produce a report. The value becomes part of a dictionary key, so
        // download set to "t" translates "report_t" and "report_download".
        if (!P_MODEM_CONNECTION.equals(strKey) && !P_DOWNLOAD.equals(strKey) && !P_CONVERSION.equals(strKey) && !P_IMPORT.equals(strKey)) return;
	    strProcess = strKey;
		String strReport = null;
		int iReportCode = Report.REPORT_TYPE_INFO;
	    String strConnection = getProp(P_CONNECTION_NAME);
		// The value "f" marks an error and any other value an info report. In the text, $p becomes
		// the translated process name and $c the connection name.
		if ("f".equals(strValue)) iReportCode = Report.REPORT_TYPE_ERROR;
		strReport = AdlmDictionary.translate("report_" +strValue);
		strProcess = AdlmDictionary.translate("report_" +strProcess);
		strReport = strReport.replace("$p", strProcess);
		strReport = strReport.replace("$c", strConnection);

		// The value "t" makes this the current process in Report; any other value clears it.
		if ("t".equals(strValue)) Report.setProcess(strProcess);
		else Report.setProcess(null);
		
		Report.add(strReport, iReportCode);
    }

    public void printProps() {
        System.out.println(hmProp.toString());
    }

    public String getProp(String strKey) {
	    return hmProp.get(strKey);
    }

	public static String getTimeString(long lTime) {
        SimpleDateFormat sdf = DateFormatFactory.create("dd.MM.yyyy HH:mm:ss");
        return sdf.format(lTime).toString();
    }

    public void setConnectionInfo(String strConnectionName, String strStartType) {
        setProp(P_CONNECTION_NAME, strConnectionName);
        setProp(P_START_TIME, System.currentTimeMillis());
        setProp(P_START_TYPE, strStartType);
    }

	public void startConnection(String strConnectionName, String strStartType) {
        setConnectionInfo(strConnectionName, strStartType);
    }

    public void endConnection() { }

    /**
     * The given map is used directly, so changes made through either reference show in both.
     */
    public ConnectionInfo(HashMap<String, String> hmProp) {
        this.hmProp = hmProp;
    }

    public ConnectionInfo() {
        this.hmProp = new HashMap<String, String>();
    }
}
