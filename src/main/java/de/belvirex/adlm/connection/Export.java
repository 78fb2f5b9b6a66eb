/*
 * Exports rows from the system database to a file for one connection. The constructor merges the
 * configured export node with createDefaultNode and then builds three plugins: an SQL object
 * reader limited to the start and end times, the system CSV encoder, and the configured data
 * writer. export reads one DataObject and rejects an empty result. It then copies values from the
 * data into ConnectionInfo, encodes it and writes it, recording "t", "s" or "f" under read_data
 * and write_file and notifying the plugins. With the no-argument constructor the plugins stay
 * null, so export throws.
 */
package de.belvirex.adlm.connection;

import de.belvirex.adlm.ascii.CsvEncoder;
import de.belvirex.adlm.file.FileWriter;
import de.belvirex.adlm.mssql.SqlReader;
import de.belvirex.adlm.mssql.SqlWriter;
import de.belvirex.adlm.plugin.PluginDataWriter;
import de.belvirex.adlm.plugin.PluginEncoder;
import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.plugin.PluginObjectReader;
import de.belvirex.adlm.xml.XMLNode;

import java.io.InputStream;

public class Export {
	//--------------------------------------------------------------------------
	private XMLNode xExport = null;
	private PluginObjectReader plObjectReader = null;
	private PluginEncoder plEncoder = null;
	private PluginDataWriter plDataWriter = null;
    
    // the default export_start time is Jan 01 1970 00:00:00 UTC,
	// the default export_end time is Jan 01 2100 00:00:00 UTC, both shifted by the raw time zone offset
	private long timeshift = DateFormatFactory.getRawOffset();
    /**
     * With a raw offset of 3600000 the default start is "-3600000" and the default end is
     * "4102440800000".
     */
    private String strDefaultExportStart = new StringBuilder().append(0L - timeshift).toString();
    private String strDefaultExportEnd = new StringBuilder().append(4102444800000L - timeshift).toString();
    
    //--------------------------------------------------------------------------
    private String getExportStart() {
        long result = 0;

        try {
            // One is added so a stored start is exclusive: a stored 1000 becomes 1001. A missing
            // or unparsable value falls back to 0, not to the shifted default.
            result = Long.parseLong(xExport.get("export_start").getInnerText()) + 1;
        }
        catch (Exception ex) {}

        return new StringBuilder().append(result).toString();
    }
    //----------------------------------------------------------
    private String getExportEnd() {
        long result = System.currentTimeMillis();

        try {
            // A missing or unparsable end falls back to the current time.
            result = Long.parseLong(xExport.get("export_end").getInnerText());
        }
        catch (Exception ex) {}

        return new StringBuilder().append(result).toString();
    }
    //--------------------------------------------------------------------------
    private void initPlugins() throws Exception {
    	// Without an export node all three plugins stay null.
    	if (xExport == null) return;
    	XMLNode xObjectReader = new SqlReader().createDefaultNode(SqlWriter.getSystemDatabase());
    	xObjectReader.get("start_time").setInnerText(getExportStart());
    	xObjectReader.get("end_time").setInnerText(getExportEnd());
    	// The data writer comes from the export node, which createDefaultNode gives a FileWriter
    	// node. The encoder always uses the system CSV format, whatever the configuration says.
    	XMLNode xDataWriter = xExport.get("data_writer");
    	XMLNode xEncoder = CsvEncoder.getSystemCsvFormat();

    	if (xObjectReader != null) {
    		this.plObjectReader = PluginManager.getObjectReader(xObjectReader);
    	}
    	if (xDataWriter != null) {
    		this.plDataWriter = PluginManager.getDataWriter(xDataWriter);
    	}
        if (xEncoder != null) {
            this.plEncoder = PluginManager.getEncoder(xEncoder);
        }
    }
    //--------------------------------------------------------------------------
    public void export(String strConnectionName, String strStartType) throws Exception {
        // throw exception in case of error during export process
        if (this.plObjectReader == null) {
            throw new Exception("No Object Reader found for Export");
        }
        if (this.plDataWriter == null) {
            throw new Exception("No Data Writer found for Export");
        }
        if (this.plEncoder == null) {
            throw new Exception("No Encoder found for Export");
        }

        // Each export call builds its own ConnectionInfo from the connection name and start type.
        ConnectionInfo conInf = new ConnectionInfo();
        conInf.setConnectionInfo(strConnectionName, strStartType);

        DataObject data = null;
        try {
            conInf.setProp("read_data","t");
            data = this.plObjectReader.readObject(conInf);
            conInf.setProp("read_data","s");
        }
        catch (Exception ex) {
        	// throw exception in case of error during export process
           	this.notifyTransferFinished(false);
           	conInf.setProp("read_data","f");
            throw ex;
        }

        // An empty result throws without notifying the plugins, and read_data stays "s".
        if (data.getRowAmount() < 1) {
        	// throw exception in case of error during export process
        	throw new Exception("no data found for this timespan");
        }
        // obtain useful props from data object and write to connection info
        data.fillConnectionInfo(conInf);

        int iRowAmount = data.getRowAmount();

        if (iRowAmount > 0) {
            try {
                conInf.setProp("write_file","t");
                // The encoded stream goes straight to the writer. Success is reported to the
                // plugins before write_file is set to "s".
                InputStream stream = this.plEncoder.encode(data,conInf);
                this.plDataWriter.writeData(stream, conInf);
                notifyTransferFinished(true);
                conInf.setProp("write_file","s");
            }
            catch (Exception ex) {
            	// throw exception in case of error during export process
                notifyTransferFinished(false);
                conInf.setProp("write_file","f");
                throw ex;
            }
        }
    }
    //--------------------------------------------------------------------------
    private void notifyTransferFinished(boolean bSuccess) {

        // Notifies the reader, then the encoder, then the writer, skipping any that is null.
        if (this.plObjectReader != null) {
            this.plObjectReader.notifyTransferFinished(bSuccess);
        }
        if (this.plEncoder != null) {
        	this.plEncoder.notifyTransferFinished(bSuccess);
        }
        if (this.plDataWriter != null) {
            this.plDataWriter.notifyTransferFinished(bSuccess);
        }
    }
    //--------------------------------------------------------------------------
    public String getName() {
        return "export";
    }
    //--------------------------------------------------------------------------
    public XMLNode createDefaultNode() {

        XMLNode xExport = new XMLNode(this.getName());
        // export_active defaults to "0". This class itself never reads it.
        XMLNode xActive = new XMLNode("export_active", "0");
        xExport.addNode(xActive);

        XMLNode xExportStart = new XMLNode("export_start", this.strDefaultExportStart);
        xExport.addNode(xExportStart);
        XMLNode xExportEnd = new XMLNode("export_end", this.strDefaultExportEnd);
        xExport.addNode(xExportEnd);

        XMLNode xDataWriter = new FileWriter().createDefaultNode();
        if (xDataWriter != null) {
            xExport.addNode(xDataWriter);
        }

        return xExport;
    }
    //--------------------------------------------------------------------------
    public Export() {}
    // constructor
    public Export(XMLNode xExport) throws Exception {
    	// Field initializers have already run, so createDefaultNode sees the shifted default
    	// times. xExport must be assigned before initPlugins, which returns early when it is null.
    	xExport.update(createDefaultNode());
        this.xExport = xExport;
        initPlugins();
    }
    //--------------------------------------------------------------------------
}
