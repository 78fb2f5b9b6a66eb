/*
 * Runs the update download as a Connection. The constructor builds a reader plugin from
 * UpdateReader's default node and a file writer plugin aimed at the local download directory for
 * this connection's name. execute streams every item from the reader into that writer. Afterwards,
 * any regular file in that directory counts as an available update. That result is always reported
 * when an update is found, and the absence of one is reported only for manual starts. Both plugins
 * are told whether the transfer succeeded.
 */
package de.belvirex.adlm.connection;

import de.belvirex.adlm.file.FileWriter;
import de.belvirex.adlm.ftp.UpdateReader;
import de.belvirex.adlm.plugin.PluginDataReader;
import de.belvirex.adlm.plugin.PluginDataWriter;
import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class Update extends Connection {

    public final static String strConnectionName = "ADL-M Update";
    private PluginDataReader plDataReader = null;
    private PluginDataWriter plDataWriter = null;

    public Update(XMLNode xConnection, String strStartType) {
        super(xConnection, strStartType);

        // Create a reader
        XMLNode xDataReader = new UpdateReader().createDefaultNode();
        plDataReader = PluginManager.getDataReader(xDataReader);

        // Create a writer
        XMLNode xDataWriter = new FileWriter().createDefaultNode();
        xDataWriter.get("write_dir").setInnerText(DownloadFilter.getLocalDownloadDir(Update.strConnectionName));
        // The output name pattern is "$b", switched to "$o" when the resolved reader plugin is
        // named file_reader; the writer interprets the placeholder.
        xDataWriter.get("wildcardedfilename").setInnerText("$b");
        if ("file_reader".equals(plDataReader.getName())) {
            xDataWriter.get("wildcardedfilename").setInnerText("$o");
        }
        plDataWriter = PluginManager.getDataWriter(xDataWriter);
    }

    /**
     * True only when the download directory exists and holds at least one regular file;
     * subdirectories alone do not count.
     */
    public boolean isUpdateAvailable() {
        File dir = new File(DownloadFilter.getLocalDownloadDir(Update.strConnectionName));
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        for (File file : dir.listFiles()) {
            if (file != null && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    public static XMLNode getSystemUpdate() throws IOException {
        return XML.load("projects").get("system").get("update").get("connection");
    }

    @Override
    public void execute() {
        ConnectionInfo conInf = new ConnectionInfo();
        conInf.setConnectionInfo(Update.strConnectionName, getStartType());
        InputStream is = null;

        try {
            Iterator<InputStream> itStreams = plDataReader.readData(conInf);
            // Progress starts only after readData has returned the iterator, so a failure inside
            // readData skips straight to the catch block.
            Report.startProgress(plDataReader, plDataWriter);

            if (startedManually()) {
                // The shared ConnectionInfo carries "t" for manual starts during the transfer, and
                // the catch block changes it to "f" on failure.
                conInf.setProp("download", "t");
            }
            while (itStreams.hasNext()) {
                is = itStreams.next();
                // The progress item is whatever filename_in holds in the shared ConnectionInfo at
                // this moment.
                Report.setItem(conInf.getProp("filename_in"));
                plDataWriter.writeData(is, conInf);
                is.close();
                is = null;
            }

            if (isUpdateAvailable()) {
                reportNewUpdateAvailable();
            } else if (startedManually()) {
                reportNoUpdateFound();
            }
            notifyTransferFinished(true);
            Report.endProgress();
        } catch (IOException ex) {
            if (startedManually()) {
                conInf.setProp("download", "f");
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception exx) {
                }
            }
            notifyTransferFinished(false);
            Report.endProgress();
            ex.printStackTrace();
        }
    }

    private void reportNewUpdateAvailable() {
        String strReport = AdlmDictionary.translate("report_new_update");
        Report.add(strReport, Report.REPORT_TYPE_IMPORTANT);
    }

    private void reportNoUpdateFound() {
        String strReport = AdlmDictionary.translate("report_no_update");
        Report.add(strReport, Report.REPORT_TYPE_IMPORTANT);
    }

    /**
     * The null checks let this run even when a plugin lookup returned null. The writer is notified
     * before the reader.
     */
    public void notifyTransferFinished(boolean bSuccess) {
        if (plDataWriter != null) {
            plDataWriter.notifyTransferFinished(bSuccess);
        }
        if (plDataReader != null) {
            plDataReader.notifyTransferFinished(bSuccess);
        }
    }
}
