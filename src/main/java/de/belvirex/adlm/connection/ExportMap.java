/*
 * Builds and runs one export from an XML export node. The constructor completes the node against a
 * default structure, then initPlugins creates an object reader for the system database and a data
 * writer from the node's data_writer child. export reads a DataObject through the reader, picks an
 * encoder from the data_writer's data_type, encodes the data and passes the stream to the writer.
 * The conInf props "read_data" and "write_file" record each stage as t (started), s (succeeded) or
 * f (failed). setExportInterval and setExportMap edit the reader's node, so they need initPlugins
 * to have created the reader first.
 */
package de.belvirex.adlm.connection;

import de.belvirex.adlm.ascii.CsvEncoder;
import de.belvirex.adlm.connection.exception.ConnectionException;
import de.belvirex.adlm.connection.exception.CouldNotReadDatabaseException;
import de.belvirex.adlm.connection.exception.EmptyDBQueryResultException;
import de.belvirex.adlm.connection.exception.FailedToCreateExportFileException;
import de.belvirex.adlm.file.FileWriter;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.mssql.SqlReader;
import de.belvirex.adlm.mssql.SqlWriter;
import de.belvirex.adlm.plugin.PluginDataWriter;
import de.belvirex.adlm.plugin.PluginEncoder;
import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.plugin.PluginObjectReader;
import de.belvirex.adlm.xml.HXMLEncoder;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;
import java.io.InputStream;

	/* 
	 * This class represents the export map.
	 */

	public class ExportMap {
		
		/**
		 * The export node passed to the constructor; its tag is either "exportmap" or
		 * "connection".
		 */
		private XMLNode xExport = null;
		
		private PluginObjectReader plObjectReader = null;
		private PluginEncoder plEncoder = null;
		private PluginDataWriter plDataWriter = null;
		
		public void setExportInterval(String strStartTime, String strEndTime) {			
			
			// The start and end times are written into the reader's own node, so they take effect
			// on the next readObject call in export.
			XMLNode xObjectReader = plObjectReader.getNode();
			xObjectReader.get("start_time").setInnerText(strStartTime);
			xObjectReader.get("end_time").setInnerText(strEndTime);

		}
		
		public void setExportMap(String strMapping) {
			
			XMLNode xObjectReader = plObjectReader.getNode();
			xObjectReader.get("mapping",strMapping).setInnerText(strMapping);
			
		}
		
		/**
		 * <descr>
		 * Get the mapping by the exportmap_name 
		 * </descr>
		 * <return> mapping </return>
		 * <param> XMLNode exportmap_name </param>
		 */
		
		public static String getMap(XMLNode xName)  {
			
			// Returns the mapping of the first stored export entry whose exportmap_name equals the
			// trimmed name. It returns null when no entry matches or when loading fails; a failure
			// is only printed.
			try {
				String name = xName.getInnerText().trim();
				XMLNode xExport =  XML.load("projects").get("export");
				
				for (XMLNode xExportMap: xExport) {
					if (name.equals(xExportMap.get("exportmap_name").getInnerText())) return xExportMap.get("mapping").getInnerText();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		private void initPlugins() throws Exception {
			
			// Without an export node, all three plugin fields stay null.
			if (xExport == null) return;
			
			XMLNode xObjectReader = new SqlReader().createDefaultNode(SqlWriter.getSystemDatabase());
			XMLNode xDataWriter = xExport.get("data_writer");
			
			if (xObjectReader != null) { plObjectReader = PluginManager.getObjectReader(xObjectReader); }
			if (xDataWriter != null) { plDataWriter = PluginManager.getDataWriter(xDataWriter); }
			
		}
		
		/**
		 * <throws>ConnectionException</throws>
		 */
		
		public void export(ConnectionInfo conInf) throws ConnectionException {
			
			DataObject data = null;
			try {

				// The props are set to t before reading and to s after it; on an exception, f
				// replaces the t.
				conInf.setProp("read_data", "t");					
				
				data = plObjectReader.readObject(conInf);
				
				conInf.setProp("read_data", "s");					
				
			} catch (Exception ex) {
				
				// Plugins hear about the failure before the exception leaves, so each can end its
				// transfer.
				notifyTransferFinished(false);

				conInf.setProp("read_data", "f");		

				throw new CouldNotReadDatabaseException(ex);
			}
			
			int iRowAmount = data.getRowAmount();
			// An empty result stops the export before any encoder or writer is touched.
			if ( iRowAmount < 1) throw new EmptyDBQueryResultException("no data found for this timespan");
			
			data.fillConnectionInfo(conInf);
			
			if (iRowAmount > 0) {
				try {
					String strDataType = xExport.get("data_writer").get("data_type").getInnerText();
					// The encoder is reset so that a failure below never notifies an encoder left
					// over from an earlier export.
					plEncoder = null;
					// "csv" and "txt" both use the system CSV format, and "xml" uses a clone of
					// the encoder registered for this connection_name. Any other type leaves the
					// encoder null and fails at the next check; that exception is wrapped in
					// FailedToCreateExportFileException.
					if ("csv".equals(strDataType) || "txt".equals(strDataType)) {
						plEncoder = PluginManager.getEncoder(CsvEncoder.getSystemCsvFormat());
					}
					else if ("xml".equals(strDataType)) {
						String strConnectionName = xExport.get("connection_name").getInnerText();
						plEncoder = HXMLEncoder.getEncoder(strConnectionName).cloneEncoder();
					}
					if (plEncoder == null) throw new Exception("Encoder for "+strDataType+"-files not found!");
					
					conInf.setProp("write_file", "t");					
					
					InputStream stream = plEncoder.encode(data,conInf);
					plDataWriter.writeData(stream,conInf);
					
					// Success is reported to the plugins before "write_file" is set to s.
					notifyTransferFinished(true);

					conInf.setProp("write_file", "s");					
					
				} catch (Exception ex) {
					
					notifyTransferFinished(false);

					conInf.setProp("write_file", "f");					
					
					throw new FailedToCreateExportFileException(ex);
				}
			}
			
		}
		
		private void notifyTransferFinished(boolean bSuccess) {
			
			/* notify all plugins: */
			
			if (plObjectReader != null) plObjectReader.notifyTransferFinished(bSuccess);
			if (plEncoder != null) plEncoder.notifyTransferFinished(bSuccess);
			if (plDataWriter != null) plDataWriter.notifyTransferFinished(bSuccess);
			
		}
		
    	public String getName() { return "exportmap";	}
		
    	public XMLNode createDefaultNode() {
    		
    		String strExportMapName = "Export Mapping";
    		
    		try {
    			XMLNode xExportMaps = XML.load("projects").get("export");
    			XMLNode xMenueItem = XML.load(AdlMMainFrame.currentLanguage).get("menu").get("exportmap").get("name");
    			// For example, if the menu label is "Export" and three export maps already exist,
    			// the name becomes "Export 4". If loading throws an IOException, "Export Mapping"
    			// is kept.
    			strExportMapName = xMenueItem.getInnerText()+" "+(xExportMaps.sizeNodes()+1);
    		} catch (IOException e) {}
    		
    		XMLNode xExportMap = new XMLNode(getName());
    		
    		XMLNode xExportMapName = new XMLNode("exportmap_name",strExportMapName);	xExportMap.addNode(xExportMapName);
    		XMLNode xExportMapping = new XMLNode("mapping");	  						xExportMap.addNode(xExportMapping);
    		
    		XMLNode xDataWriter = new FileWriter().createDefaultNode();		 			if (xDataWriter != null) { xExportMap.addNode(xDataWriter); }
    		
    		return xExportMap;
    	}
		
		public ExportMap() { }
		
		public boolean hasExportMapNode() {
			if (xExport == null) return false;
			return xExport.getTagName().equals("exportmap");
		}
		
		public boolean hasConnectionNode() {
			if (xExport == null) return false;
			return xExport.getTagName().equals("connection");
		}
		
		public ExportMap(XMLNode xExport) throws Exception {
			/* using default node as structural reference */
			this.xExport = xExport;
			// At most one of these two updates applies, because the tag is either "exportmap" or
			// "connection". initPlugins runs after them so that a completed data_writer child is
			// available.
			if (hasExportMapNode()) xExport.update(createDefaultNode());
			if (hasConnectionNode()) xExport.update(Connection.createDefaultNode("default"));
			initPlugins();
		}
		
	}
