/*
 * Fetches data files from an ADL-MX logger over FTP, using the settings held in the plugin's XML
 * node. readData opens a connection if none is held and has the logger flush its work files. It
 * then lists the directory, filters it by age and hands the chosen files to an InputStreamIterator
 * on the same connection. The full listing from that call stays in ftpListing, and massDelete uses
 * it to trim the ring-buffer index files. notifyTransferFinished closes the connection and may set
 * the logger clock, while getLocation reuses or opens the connection to read one entry from a
 * status file.
 */
package de.belvirex.adlm.ftp;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DownloadFilter;
import de.belvirex.adlm.connection.Report;
import de.belvirex.adlm.plugin.PluginDataReader;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Implementiert eine Klasse die mit <b>Jakarta commons</b> Daten einer ADL-MX
 * per FTP holt. <p>
 * Die Server-Kommunikationsart (ACTIVE oder PASSIVE) ist einstellbar.
 * Voreinstellung: ACTIVE
 */

public class AdlMxReader extends PluginDataReader {

    protected final static boolean DEBUG = false;
    /**
     * Status file on the logger that getLocation searches for its Location= line.
     */
    protected final static String strLocationFile = "#summary.sta";
    /**
     * Shared connection: readData or getLocation create it when it is null, and
     * notifyTransferFinished clears it so the next call reconnects.
     */
    protected JakartaFtpWrapper ftp = null;
    /**
     * Stays -1 until a readData finds downloads whose sizes add up to more than zero.
     */
    protected long lTransferSizeMax = -1;
    /**
     * Holds the work-file listing first, then the whole directory listing from readData;
     * massDelete works only from this array.
     */
    protected FTPFile[] ftpListing = null;

    /**
     * Builds a new connection from the servername, user and pwd entries. Any failure while reading
     * them becomes an IOException, and so does a failed login.
     */
    protected JakartaFtpWrapper connectFtp() throws IOException {

        String strServerName = null;
        String strUser = null;
        String strPwd = null;

        Report.setItem("establish FTP connection");

        try {
            strServerName = getNode().get("servername").getInnerText();
            strUser = getNode().get("user").getInnerText();
            strPwd = getNode().get("pwd").getInnerText();
        } catch (Exception ex) {
            throw new IOException("Access Data for FTP-Connection not found");
        }

        JakartaFtpWrapper ftp = new JakartaFtpWrapper();
        if (ftp.connectAndLogin(getNode().get("servername").getInnerText(), getNode().get("user").getInnerText(), getNode().get("pwd").getInnerText()) == false) {
            throw new IOException("FTP-Connection failed");
        }

        // Only "1" selects passive mode, and any other value keeps active mode, which matches the
        // default "0".
        boolean isPassive = "1".equals(getNode().get("activepassive").getInnerText());
        ftp.setPassiveMode(isPassive);
        // Binary mode, so the data files arrive byte for byte without line-ending conversion.
        ftp.binary();

        return ftp;
    }

    @Override
    public Iterator<InputStream> readData(ConnectionInfo conInf) throws IOException {
        String strConnectionName = getNode().getParent().getParent().get("connection_name").getInnerText();
        DownloadFilter filter = new DownloadFilter(strConnectionName);

        if (ftp == null) {
            ftp = connectFtp();
        }

        Report.setItem("looking for work files");

        // Each file ending in work.dat is flushed on the logger before the real listing is taken,
        // so the download sees its current contents.
        ftpListing = ftp.listFiles("*work.dat");

        if (ftpListing.length > 0) {
            Report.setItem("flushing work files");

            for (FTPFile work : ftpListing) {
                ftp.flushFile(work.getName());
            }

            Report.setItem("waiting for flush to finish");

        } else {
            Report.setItem("no work files found to flush");
        }

        // The fixed two-second pause gives the flush time to finish before the directory is read.
        // An interrupt only cuts the pause short.
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
        }

        Report.setItem("reading logger directory");

        // Parsed as a long, so a non-numeric value throws NumberFormatException. It goes unchanged
        // to the filter together with the listing.
        long lDownloadAge = Long.parseLong(getNode().get("download_age").getInnerText());

        // ftpListing is replaced here by the full directory listing, which later massDelete calls
        // depend on.
        LinkedList<FTPFile> llDownloads = filter.filterDownloads((ftpListing = ftp.listFiles()), lDownloadAge);

        // The sizes are summed through a separate iterator so that the list is still complete for
        // the returned iterator.
        setTransferSizeMax(llDownloads.iterator());

        return new InputStreamIterator(llDownloads.iterator(), ftp, conInf);
    }

    /**
     * Mode 1 deletes only .usr files, mode 2 deletes every file, and any other mode deletes
     * nothing.
     */
    @Override
    public void deleteSource(String strFileName) {

        // Modus 1: nur .usr-Dateien loeschen, Modus 2: jede Datei loeschen

        XMLNode xDeleteSource = getNode().get("delete_source");
        // A missing entry means mode 0, so nothing is deleted. The constructor that takes a node
        // removes this entry.
        int iMode = (xDeleteSource == null ? 0 : Integer.parseInt(xDeleteSource.getInnerText()));
        if ((iMode == 1 && strFileName.endsWith(".usr")) || iMode == 2) {
            try {
                // A failure is only printed, so the caller never sees an error.
                ftp.deleteFile(strFileName);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Keeps at most strKeep files in each of the four ring buffers ^b0_ to ^b3_ and deletes the
     * rest from the logger, oldest first. It uses ftpListing from the last readData and the
     * connection still held.
     */
    @Override
    public void massDelete(String strKeep) {

        // A null or empty keep value disables deletion, and a non-numeric one makes the parseInt
        // below throw.
        if (strKeep != null && strKeep.length() >= 1) {

            if (ftpListing == null || ftpListing.length < 1) {
                return;
            }

            AdlMxRingComparator rc = new AdlMxRingComparator();
            ArrayList<TreeSet<FTPFile>> files = new ArrayList<TreeSet<FTPFile>>(4);

            // creating sorted and filtered array list of files
            for (int s = 0; s < 4; s++) {
                files.add(new TreeSet<FTPFile>(rc));
            }

            for (FTPFile file : ftpListing) {
                if (rc.isIndexFile(file)) {
                    // The third character of the name is the buffer digit, so ^b2_0150.dat goes
                    // into buffer 2.
                    int buffer = (file.getName().charAt(2) - '0');
                    if (buffer < 0 || buffer > 3) {
                        continue;
                    }

                    // now usable indexfile
                    files.get(buffer).add(file);
                }
            }

            int keep = Integer.parseInt(strKeep);
            FTPFile oldest;
            boolean busy = false;
            boolean failed = false;

            for (int s = 0; s < 4; s++) {
                TreeSet<FTPFile> buf = files.get(s);
                // first() is the oldest file in ring order. With 9998, 9999 and 0001 in one
                // buffer, 9998 - 9999 + 10000 = 9999 exceeds 5000, so 9998 ranks lowest and is
                // deleted first, and 0001 is kept longest. With keep 400 and 403 files, three are
                // deleted.
                while (buf.size() > keep) {
                    if (!busy) {
                        // The process heading is reported only once, before the first deletion in
                        // any buffer.
                        busy = true;
                        Report.setProcess(AdlmDictionary.translate("report_delete_remote_ftp"));
                    }
                    oldest = buf.first();
                    buf.remove(oldest);

                    Report.setItem(oldest.getName());
                    try {
                        ftp.deleteFile(oldest.getName());
                    } catch (IOException e) {
                        // A failed delete is only noted so the remaining files are still trimmed,
                        // and one error entry is reported at the end.
                        failed = true;
                    }
                }
            }

            if (failed) {
                Report.add("Failed to delete remote FTP-Files", Report.REPORT_TYPE_ERROR);
            }
        }
        return;
    }

    /**
     * Sums the file sizes, so files of 1000 and 2500 bytes give 3500. A total of zero, including
     * an empty list, keeps the previous value, which is -1 before any successful read.
     */
    protected void setTransferSizeMax(Iterator<FTPFile> itDownloads) {

        long lTransferSizeMax = 0;

        while (itDownloads.hasNext()) {
            lTransferSizeMax += itDownloads.next().getSize();
        }

        if (lTransferSizeMax > 0) {
            this.lTransferSizeMax = lTransferSizeMax;
        }
    }

    @Override
    public long getTransferSizeMax() {
        return lTransferSizeMax;
    }

    /**
     * Completes the pending stream command and disconnects, ignoring errors, then drops the
     * connection so the next readData reconnects. Time sync runs whenever autotimesync is "1",
     * which is the default, whether or not the transfer succeeded.
     */
    @Override
    public void notifyTransferFinished(boolean success) {
        if (ftp != null) {
            try {
                ftp.completeStreamCommand();
            } catch (IOException ex) {
            }

            try {
                ftp.disconnect();
            } catch (IOException ex) {
            }

            ftp = null;
        }

        if ("1".equals(getNode().get("autotimesync").getInnerText())) {
            synchronizeTime();
        }
    }

    /**
     * Synchronises the time from server with real time clock in ADL-MX
     */
    public void synchronizeTime() {
        try {
            Report.setItem("synchronize time");
            // Talks to the logger clock on port 10000 of the FTP host. Errors are printed and not
            // passed on.
            new AdlMxTimeSync(getNode().get("servername").getInnerText(),
                    10000).synchronize();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the status file as lines ending in CR LF and returns the text after the first line
     * starting with Location=, so Location=A1 gives A1. It returns null if no such line exists and
     * throws if a CR is not followed by LF.
     */
    public String getLocation() throws IOException {
        String result = null;
        InputStream io = null;
        int iNext = 0;

        if (ftp == null) {
            ftp = connectFtp();
        }

        io = ftp.retrieveFileStream(strLocationFile);
        if (io == null) {
            throw new IOException("could not retrieve file " + strLocationFile);
        }

        // read CR/LF terminated lines until the "Location=" entry is found
        while (result == null && iNext != -1) {
            StringBuilder sbLine = new StringBuilder();

            while ((iNext = io.read()) != '\r' && iNext != -1) {
                sbLine.append((char) iNext);
            }

            if (iNext != -1 && (iNext = io.read()) != '\n') {
                throw new IOException("CR without LF in file " + strLocationFile);
            }

            result = sbLine.toString();

            // A length above 8 makes substring(0, 9) safe, and a bare Location= line yields an
            // empty string. A last line without CR is still checked, because the inner loop stops
            // at end of stream.
            if (result.length() > 8 && result.substring(0, 9).equals("Location=")) {
                result = result.substring(9);
            } else {
                result = null;
            }
        }

        // The stream is closed and the transfer command completed before later calls reuse the
        // connection.
        io.close();
        ftp.completeStreamCommand();

        return result;
    }

    @Override
    public String getName() {
        return "adlmx_reader";
    }

    public AdlMxReader() {
    }

    /**
     * Applies the defaults through update, then drops delete_source, so deleteSource on this
     * instance acts in mode 0 unless the entry is added back.
     */
    public AdlMxReader(XMLNode xPluginNode) {

        // remove "delete_source"
        xPluginNode.update(createDefaultNode());
        xPluginNode.removeNode("delete_source");
        this.xPluginNode = xPluginNode;
    }

    /**
     * download_age defaults to -3600000 ms, which is minus one hour. The mass_delete default of
     * 400 equals the upper bound in its field type.
     */
    @Override
    public XMLNode createDefaultNode() {

        // Initialisieren eines leeren Nodes mit notwendigen Nodes
        XMLNode xDefault = new XMLNode("data_reader");
        XMLNode xName = new XMLNode("name", getName());
        xDefault.addNode(xName);

        XMLNode xServerName = new XMLNode("servername", "1.1.1.1");
        xDefault.addNode(xServerName);

        XMLNode xUser = new XMLNode("user", "6");
        xDefault.addNode(xUser);

        XMLNode xPassword = new XMLNode("pwd", "6");
        xDefault.addNode(xPassword);

        XMLNode xActivePassive = new XMLNode("activepassive", "0");
        xDefault.addNode(xActivePassive);

        XMLNode xAutoTimeSync = new XMLNode("autotimesync", "1");
        xDefault.addNode(xAutoTimeSync);

        XMLNode xDownloadAge = new XMLNode("download_age", Integer.toString(-3600000));
        xDefault.addNode(xDownloadAge);

        XMLNode xMassDelete = new XMLNode("mass_delete", "400");
        xDefault.addNode(xMassDelete);

        return xDefault;
    }

    /*            gui values              */
    @Override
    public String getLabelKey(String strTagName) {
        // Only these five entries get a GUI label; user, pwd and any other tag return null.
        if ("servername".equals(strTagName)) {
            return "servername";
        } else if ("activepassive".equals(strTagName)) {
            return "activepassive";
        } else if ("autotimesync".equals(strTagName)) {
            return "autotimesync";
        } else if ("download_age".equals(strTagName)) {
            return "download_age";
        } else if ("mass_delete".equals(strTagName)) {
            return "mass_delete";
        }

        return null;
    }

    @Override
    public String getFieldType(String strTagName) {
        // Tags without a GUI field, including user and pwd, return null.
        if ("servername".equals(strTagName)) {
            return "nonemtpytxt";
        } else if ("activepassive".equals(strTagName)) {
            return "langcombo:combo_active|combo_passive";
        } else if ("autotimesync".equals(strTagName)) {
            return "langcombo:combo_off|combo_on";
        } else if ("download_age".equals(strTagName)) {
            return "datetime";
        } else if ("mass_delete".equals(strTagName)) {
            return "int:1:400";
        }

        return null;
    }
}
