/*
 * Sets the ADL-MX real-time clock to this machine's time over a plain text socket. synchronize
 * opens the socket and reads the logger clock, then writes the current system time to it and
 * closes everything. It prints a warning when the two clocks differed by more than an hour before
 * the write. Commands end in CR, and getResponse reads the replies line by line. The socket,
 * reader and writer fields belong to one synchronize call at a time.
 */
package de.belvirex.adlm.ftp;

import de.belvirex.adlm.connection.DateFormatFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Implementiert eine Klasse, die die Zeit des Loggers mit der Zeit des
 * Systems, auf dem der Java-Server laeuft, synchronisiert.
 * 
 */

public class AdlMxTimeSync {

    protected final static boolean DEBUG = false;

    /** Zeitdifferenz in Millisekunden, ab der gewarnt wird */
    protected final static long TIME_WARNING = 3600000; // 1h
    /**
     * One shared pattern both parses the logger's reply and formats the time sent to it.
     */
    protected static final SimpleDateFormat sdf = DateFormatFactory.create("yyyy-MM-dd HH:mm:ss");
    protected String strServerName = null;
    protected int iPort = 0;
    protected Socket adlmxSocket = null;
    protected BufferedWriter oBuf = null;
    protected BufferedReader iBuf = null;

    /**
     * Skips lines until one starts with = or is exactly ACK. ACK is returned as is, otherwise the
     * text after = is returned, so =X gives X; end of stream throws.
     */
    protected String getResponse() throws IOException {
        String responseLine = null;
        while (responseLine == null || (responseLine.length() < 1 || (!(responseLine.substring(0, 1)).equals("=")) && !responseLine.equals("ACK"))) {
            responseLine = iBuf.readLine();
            if (responseLine == null) {
                throw new IOException("connection closed before a reply");
            }
        }
        if( responseLine.equals( "ACK" ) ){
           return responseLine;
        }

        return (responseLine.substring(1, responseLine.length()));
    }

    /**
     * Parsing starts at the first character of the reply, and text after the matched pattern is
     * ignored.
     */
    protected long parseResponseForDate(String strResponse) {
        return sdf.parse(strResponse, new ParsePosition(0)).getTime();
    }

    protected long readRealTimeClock() throws IOException {
        // Sends the read-clock command ended by CR; the reply is a date in the sdf pattern.
        oBuf.write("$RRTC", 0, 5);
        oBuf.write('\r');
        oBuf.flush();

        return parseResponseForDate(getResponse());
    }

    /**
     * Sends $WRTC, a tab and the formatted time, ended by CR. It returns true only when the reply
     * is ACK, either bare or after =.
     */
    protected boolean writeRealTimeClock(long lTime) throws IOException {
        String strTime = sdf.format(lTime).toString();
        oBuf.write("$WRTC", 0, 5);
        oBuf.write('\t');
        oBuf.write(strTime);
        oBuf.write('\r');
        oBuf.flush();
        String response = getResponse();
        if( response.equals("ACK") || response.equals("=ACK")){
           return true;
        }else{
           /* ACK did not came */
           return false;
        }
    }

    /**
     * Synchronisiert die Zeit im ADL-MX mit der System time auf dem sich der
     * Java-Server befindet.
     */
    public void synchronize() throws IOException {

        try {

            adlmxSocket = new Socket(strServerName, iPort);
            oBuf = new BufferedWriter(new OutputStreamWriter(adlmxSocket.getOutputStream()));
            iBuf = new BufferedReader(new InputStreamReader(adlmxSocket.getInputStream()));
            // The logger time is read before the system time is taken, and both come before the
            // write, so the warning reflects the offset before syncing.
            long timeLogger = readRealTimeClock();
            long timeSystem = System.currentTimeMillis();
            if (!writeRealTimeClock(timeSystem)) {
                throw new IOException( "ADL-MX Real Time Clock set failed for " + strServerName + ":" + iPort);
            }

            oBuf.close();
            iBuf.close();
            adlmxSocket.close();

            // Warnung ausgeben wenn Zeitunterschied zwischen Systemzeit und ADL-MX
            // groesser als TIME_WARNING ist.

            long timeDelta = timeLogger > timeSystem ? timeLogger - timeSystem : timeSystem - timeLogger;

            // A 90-minute offset is 5400000 ms, which is above the 3600000 ms limit and prints 1.5
            // hours.
            if (timeDelta > TIME_WARNING) {
                System.out.println("Achtung! " + "Der Zeitunterschied zwischen ADL-MX und Java-Server betrug vor der Synchronisation "
                        + (timeDelta / 60.0 / 60.0 / 1000.0) + " Stunden!");
            }

            return;
        } catch (UnknownHostException ex) {
           // An unknown host becomes an IOException with its message, and other IOExceptions pass
           // through unchanged.
           throw new IOException( "TimeSync error: " + ex.getMessage() );
        } finally {
            // Runs on every exit, including a failed read or write, so the socket is closed even
            // when the code above never reached its own close calls.
            if (adlmxSocket != null) {
                adlmxSocket.close();
            }
        }
    }

   public AdlMxTimeSync(String strServerName, int iPort) {
        this.strServerName = strServerName;
        this.iPort = iPort;
    }
}
