/*
 * Synchronizes the local Windows clock with a network time server, using settings kept under
 * system/time_sync in the projects XML. Each node getter fetches a child setting and passes a
 * fallback default, and the typed accessors parse its inner text. syncTimeIfNeeded is the
 * scheduled entry point. When automatic sync is on and the stored next-execution time has passed,
 * syncTime reads one line from the server, parses its date and time as UTC, sets the system date
 * and time through cmd.exe, and reports the drift. calculateNextExecutionTime then advances the
 * stored next run.
 */
package de.belvirex.adlm.connection;

import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.text.ParseException;

public class TimeServerSync {

    private final static boolean DEBUG = false;

    public static XMLNode getSystemTimeSync() throws IOException {
        return XML.load("projects").get("system").get("time_sync", null);
    }

    public static XMLNode getTimeServerNode() throws IOException {
        return getSystemTimeSync().get("time_server", "time-A.timefreq.bldrdoc.gov");
    }

    public static XMLNode getSyncAutomaticNode() throws IOException {
        return getSystemTimeSync().get("automatic_sync", "0");
    }

    public static XMLNode getNextExecutionNode() throws IOException {
        return getSystemTimeSync().get("next_execution_time", DateFormatFactory.getNextSolidHour());
    }

    public static XMLNode getExecutionIntervalNode() throws IOException {
        // The default interval is one day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which
        // still fits in an int.
        return getSystemTimeSync().get("execution_interval", Long.toString(1000 * 60 * 60 * 24));
    }

    public static String getTimeServerURL() throws IOException {
        return getTimeServerNode().getInnerText();
    }

    public static boolean isAutomaticSync() throws IOException {
        // Any text other than exactly "0", such as "1" or "true", counts as enabled.
        return getSyncAutomaticNode().getInnerText().equals("0") ? false : true;
    }

    /**
     * Throws NumberFormatException when the node text is not a plain long.
     */
    public static long getNextExecutionTime() throws IOException, NumberFormatException {
        return Long.parseLong(getNextExecutionNode().getInnerText());
    }

    public static long getExecutionInterval() throws IOException, NumberFormatException {
        return Long.parseLong(getExecutionIntervalNode().getInnerText());
    }

    /**
     * Connection computes the following run from the stored time and the interval, and the result
     * is written back into the node. Any failure, including unparsable text, is only printed, so
     * the old value stays in place.
     */
    public static void calculateNextExecutionTime() {
        try {
            long lNextExecutionTime = getNextExecutionTime();
            long lExecutionInterval = getExecutionInterval();
            lNextExecutionTime = Connection.calculateNextExecutionTime(lNextExecutionTime, lExecutionInterval);
            getNextExecutionNode().setInnerText(lNextExecutionTime + "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Connects to port 13, the daytime service, on the configured host and returns the first
     * non-empty line. The loop checks the previous line before each read, so it skips blank lines
     * and does at most 12 reads; if all 12 are blank, the last blank one is returned. A stream
     * that yields only null leads to an IOException.
     */
    public static String readTimeServer() throws IOException {
        Socket soc = new Socket(getTimeServerURL(), 13);
        BufferedReader in = new BufferedReader(new InputStreamReader(soc.getInputStream()));
        String line = null;
        int s = 0;
        try {
            while (s++ < 12) {
                if (line != null && line.length() != 0) {
                    break;
                }
                line = in.readLine();
            }
        } finally {
            in.close();
            soc.close();
        }
        if (line == null) {
            throw new IOException("could not read time-server");
        }
        return line;
    }

    /**
     * Splits the server line on spaces and keeps the last token shaped like yy-MM-dd and the last
     * shaped like HH:mm:ss, then parses them together as UTC. If either token is absent, the
     * joined text contains "null" and parsing throws ParseException.
     */
    public static long getUTC() throws IOException, ParseException {
        long lTime = -1;
        String strTime = readTimeServer();
        String[] arrTime = strTime.split(" ", -1);
        String strDate = null;
        String strDayTime = null;
        for (String str : arrTime) {
            if (str.matches("^\\d{2}-\\d{2}-\\d{2}$")) {
                strDate = str;
            }
            if (str.matches("^\\d{2}:\\d{2}:\\d{2}$")) {
                strDayTime = str;
            }
        }
        lTime = DateFormatFactory.createUTC("yy-MM-dd HH:mm:ss").parse(strDate + " " + strDayTime).getTime();
        return lTime;
    }

    /**
     * Formats the instant as dd.MM.yyyy with the daylight-saving-aware formatter and runs the
     * Windows date command. exec does not wait for the command, so its own failures go unseen
     * here.
     */
    protected static void setDate(long lUnixTime) throws IOException {
        String strCommand = "cmd.exe /c date " + DateFormatFactory.createWithDaylightSaving("dd.MM.yyyy").format(lUnixTime);
        Runtime.getRuntime().exec(strCommand);
    }

    protected static void setTime(long lUnixTime) throws IOException {
        String strCommand = "cmd.exe /c time " + DateFormatFactory.createWithDaylightSaving("HH:mm:ss").format(lUnixTime);
        Runtime.getRuntime().exec(strCommand);
    }

    public static long syncTime() {
        try {
            String strReport = AdlmDictionary.translate("report_time_sync_start");
            Report.add(strReport, Report.REPORT_TYPE_IMPORTANT);

            long lUnixTime = getUTC();
            // The delta is taken before the clock is changed, so it measures the drift as it was
            // before correction.
            long lDelta = lUnixTime - System.currentTimeMillis();
            if (lUnixTime > -1) {
                setDate(lUnixTime);
                setTime(lUnixTime);
            }

            // For example, a delta of -2,500 ms becomes 2500 and is reported as 2 seconds through
            // the $d placeholder. On any exception the error is reported and -1 is returned.
            lDelta = (lDelta > 0) ? lDelta : -lDelta;
            strReport = AdlmDictionary.translate("report_time_sync_complete");
            strReport = strReport.replace("$d", Long.toString(lDelta / 1000));
            Report.add(strReport, Report.REPORT_TYPE_IMPORTANT);

            return lDelta;
        } catch (Exception ex) {
            ex.printStackTrace();
            Report.add(ex.getMessage(), Report.REPORT_TYPE_ERROR);
        }

        return -1;
    }

    public static void syncTimeIfNeeded() {
        try {
            if (isAutomaticSync()) {
                // The next time is recalculated after every attempt, even a failed one, because
                // syncTime catches its own exceptions.
                if (getNextExecutionTime() < System.currentTimeMillis()) {
                    syncTime();
                    calculateNextExecutionTime();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
