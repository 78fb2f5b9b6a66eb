/*
 * Fetches data files from an ADL-MX logger over FTP. readData opens a connection if none is held,
 * lists the whole directory, filters it by download_age and returns an InputStreamIterator over
 * the chosen files on that connection. Work files are not flushed, nothing is deleted on the
 * logger and the clock is not synced. notifyTransferFinished only ends the command and drops the
 * connection, and user and pwd are editable in the GUI.
 */
package de.belvirex.adlm.ftp;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DownloadFilter;
import de.belvirex.adlm.plugin.PluginDataReader;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Implementiert eine Klasse die mit <b>Jakarta commons</b> Daten einer ADL-MX
 * per FTP holt. Die Server-Kommunikationsart (ACTIVE oder PASSIVE) ist
 * einstellbar. Voreinstellung: ACTIVE
 */

public class AdlMxSReader extends PluginDataReader {

    protected final static boolean DEBUG = false;
    /**
     * Shared connection, created by readData when it is null and cleared by
     * notifyTransferFinished.
     */
    protected JakartaFtpWrapper ftp = null;
    /**
     * Stays -1 until a readData finds downloads whose sizes add up to more than zero.
     */
    protected long lTransferSizeMax = -1;

    protected JakartaFtpWrapper connectFtp() throws IOException {
        // Fails early with an IOException when no plugin node has been set.
        if (getNode() == null) {
            throw new IOException("Zugangsdaten fuer die Ftp-Verbindung wurden nicht gesetzt");
        }

        JakartaFtpWrapper ftp = new JakartaFtpWrapper();

        if (ftp.connectAndLogin(getNode().get("servername").getInnerText(), getNode().get("user").getInnerText(), getNode().get("pwd").getInnerText()) == false) {
           throw new IOException("Verbindungsaufbau zum Ftp-Server fehlgeschlagen");
        }

        // "1" selects passive mode, and any other value keeps active mode.
        boolean isPassive = getNode().get("activepassive").getInnerText().equals("1") ? true : false;
        ftp.setPassiveMode(isPassive);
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

        // A non-numeric value throws NumberFormatException before anything is listed.
        long lDownloadAge = Long.parseLong(getNode().get("download_age").getInnerText());

        LinkedList<FTPFile> llDownloads = filter.filterDownloads(ftp.listFiles(), lDownloadAge);

        // The sizes are summed through a separate iterator so that the list stays complete for the
        // returned iterator.
        setTransferSizeMax(llDownloads.iterator());

        return new InputStreamIterator(llDownloads.iterator(), ftp, conInf);
    }

    /**
     * Sums the file sizes, so 1000 and 2500 bytes give 3500. A zero total keeps the previous
     * value, which starts at -1.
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
     * If completeStreamCommand throws, disconnect still runs and ftp is cleared, so the next
     * readData reconnects. No time sync runs here.
     */
    @Override
    public void notifyTransferFinished(boolean success) {
        try {
            if (ftp != null) {
                try {
                    ftp.completeStreamCommand();
                } catch (IOException ex) {
                }
                ftp.disconnect();
                ftp = null;
            }
        } catch (IOException ex) {
        }
    }

    @Override
    public String getName() {
        return "adlmxs_reader";
    }

    public AdlMxSReader() {
    }

    /**
     * The defaults are applied through update, and delete_source is left untouched here.
     */
    public AdlMxSReader(XMLNode xPluginNode) {
        xPluginNode.update(createDefaultNode());
        this.xPluginNode = xPluginNode;
    }

    /**
     * download_age defaults to -3600000 ms, which is minus one hour; unlike the GUI defaults of
     * the other reader, no autotimesync or mass_delete entry is created.
     */
    @Override
    public XMLNode createDefaultNode() {

        // Initialisieren eines leeren Nodes mit notwendigen Nodes
        XMLNode xDefault = new XMLNode("data_reader");
        XMLNode xName = new XMLNode("name", getName());
        xDefault.addNode(xName);

        XMLNode xServerName = new XMLNode("servername", "1.1.1.1");
        xDefault.addNode(xServerName);

        XMLNode xUser = new XMLNode("user", "ftp");
        xDefault.addNode(xUser);

        XMLNode xPassword = new XMLNode("pwd", "ftp");
        xDefault.addNode(xPassword);

        XMLNode xActivePassive = new XMLNode("activepassive", "0");
        xDefault.addNode(xActivePassive);

        XMLNode xDownloadAge = new XMLNode("download_age", Integer.toString(-3600000));
        xDefault.addNode(xDownloadAge);

        return xDefault;
    }

    /*            gui values              */
    @Override
    public String getLabelKey(String strTagName) {
        // user and pwd get GUI labels here, and unknown tags return null.
        if ("servername".equals(strTagName)) {
            return "servername";
        } else if ("user".equals(strTagName)) {
            return "username";
        } else if ("pwd".equals(strTagName)) {
            return "password";
        } else if ("activepassive".equals(strTagName)) {
            return "activepassive";
        } else if ("download_age".equals(strTagName)) {
            return "download_age";
        }

        return null;
    }

    @Override
    public String getFieldType(String strTagName) {
        if ("servername".equals(strTagName)) {
            return "nonemtpytxt";
        } else if ("user".equals(strTagName)) {
            return "nonemtpytxt";
        } else if ("pwd".equals(strTagName)) {
            // pwd is shown as a password field, while servername and user must not be empty.
            return "password";
        } else if ("activepassive".equals(strTagName)) {
            return "langcombo:combo_active|combo_passive";
        } else if ("download_age".equals(strTagName)) {
            return "datetime";
        }

        return null;
    }
}
