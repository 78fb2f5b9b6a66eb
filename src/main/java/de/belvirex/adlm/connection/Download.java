/*
 * Runs one download for a configured connection. The constructor turns the connection's XML into
 * plugins: an optional dial-up connection, a data reader, and a file writer aimed at the
 * connection's local download directory. execute connects first if a modem is needed. It then
 * hands each stream from the reader to the writer and deletes sources when configured. After the
 * loop it runs any mass delete. Step states go into ConnectionInfo as "t", "s" or "f", progress
 * goes to Report, and notifyTransferFinished passes the outcome to every plugin.
 */
package de.belvirex.adlm.connection;

import de.belvirex.adlm.file.FileWriter;
import de.belvirex.adlm.plugin.PluginDataReader;
import de.belvirex.adlm.plugin.PluginDataWriter;
import de.belvirex.adlm.plugin.PluginException;
import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.plugin.PluginMsRasConnection;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class Download {

    //-----------------------------------------------------
    private PluginMsRasConnection plRasCon = null;
    private PluginDataReader plDataReader = null;
    private PluginDataWriter plDataWriter = null;
    private ConnectionInfo conInf = null;
    //----------------------------------------------------------
    public Download(XMLNode xConnection, ConnectionInfo conInf) {
    	
        // The connection name selects the local download directory the writer targets.
        String strConnectionName = xConnection.get("connection_name").getInnerText();

        XMLNode xDataSource = xConnection.get("data_source");
        XMLNode xRasCon = xDataSource.get("modem_connection");
        XMLNode xDataReader = xDataSource.get("data_reader");
        XMLNode xDataWriter;

        // Both plugins are optional here, and a missing reader is only rejected when execute runs.
        if (xRasCon != null) {
            plRasCon = PluginManager.getMsRasConnection(xRasCon);
        }

        if (xDataReader != null) {
            plDataReader = PluginManager.getDataReader(xDataReader);
        }

        // The writer node always starts from FileWriter defaults, so where files land is fixed by
        // the connection name, not by the connection XML.
        xDataWriter = new FileWriter().createDefaultNode();
        xDataWriter.get("write_dir").setInnerText(DownloadFilter.getLocalDownloadDir(strConnectionName));
        xDataWriter.get("wildcardedfilename").setInnerText("$b");

        // The file name pattern is switched from "$b" to "$o" only when the reader plugin is named
        // file_reader.
        if ((plDataReader != null) && "file_reader".equals(plDataReader.getName())) {
            xDataWriter.get("wildcardedfilename").setInnerText("$o");
        }

        plDataWriter = PluginManager.getDataWriter(xDataWriter);

        this.conInf = conInf;
    }
    //----------------------------------------------------------
    public void execute() throws Exception {

        if (plDataReader == null) {
            throw new Exception("No data reader found for download.");
        }

        // Dial-up happens only when a connection plugin exists and reports that it needs a modem.
        // On a PluginException the state becomes "f" and the exception is rethrown, so no data is
        // read.
        if ((plRasCon != null) && plRasCon.needsModem()) {
            try {
                conInf.setProp("modem_connection","t");
                plRasCon.connect(conInf);
                conInf.setProp("modem_connection","s");
            }
            catch (PluginException ex) {
                conInf.setProp("modem_connection","f");
                throw ex;
            }
        }
        
        InputStream is = null;
        try {
            conInf.setProp("download","t");
            // readData is called before progress reporting starts, so a failure here happens with
            // no progress started.
            Iterator<InputStream> itStreams = plDataReader.readData(conInf);
            Report.startProgress(plDataReader,plDataWriter);

            // An empty iterator only adds a report line. The mass delete, the "s" state and the
            // success notification still follow.
            if (!itStreams.hasNext()) {
                this.reportFoundNothingToDownload();
            }

            while (itStreams.hasNext()) {
                is = itStreams.next();
                // The progress item label is read from the connection info property filename_in.
                Report.setItem(conInf.getProp("filename_in"));
                plDataWriter.writeData(is, conInf);
                // The stream is closed and nulled right after writing, so the catch block only
                // closes a stream that is still open.
                is.close();
                is = null;

                XMLNode xDeleteSource;
                xDeleteSource = plDataReader.getNode().get("delete_source");
                // The source is kept when delete_source is absent or exactly "0". Any other text
                // deletes the path in filepath_in after that file is written.
                if ((xDeleteSource != null) && !"0".equals(xDeleteSource.getInnerText())) {
                    plDataReader.deleteSource(conInf.getProp("filepath_in"));
                }
            }
            
            XMLNode xMassDelete = plDataReader.getNode().get("mass_delete");
            // The mass delete runs once after all streams, with the node's text as its argument.
            if (xMassDelete != null) {
            	plDataReader.massDelete(xMassDelete.getInnerText());
            }
            conInf.setProp("download","s");
            notifyTransferFinished(true);
            Report.endProgress();
        }
        catch (IOException ex) {
            // Only IOException is handled here. It sets "f", closes any open stream quietly,
            // notifies failure, ends progress and rethrows.
            conInf.setProp("download","f");
            if (is != null) {
                try {
                    is.close();
                }
                catch (Exception ex1) {
                }
            }
            notifyTransferFinished(false);
            Report.endProgress();

            throw ex;
        }
    }

    //----------------------------------------------------------
    private void reportFoundNothingToDownload() {
        Report.add(AdlmDictionary.translate("report_nothing_to_download"), Report.REPORT_TYPE_IMPORTANT);
    }


    /**
     * Notifies the writer, then the reader, then the connection plugin, skipping any that is null.
     */
    public void notifyTransferFinished(boolean bSuccess) {
       
        if (plDataWriter != null) {
            plDataWriter.notifyTransferFinished(bSuccess);
        }

        if (plDataReader != null) {
            plDataReader.notifyTransferFinished(bSuccess);
        }

        if (plRasCon != null) {
            plRasCon.notifyTransferFinished(bSuccess);
        }    
    }
    
    //----------------------------------------------------------
}
