/*
 * Download-source plugin whose XML node holds up to four child nodes: modem_connection,
 * data_reader, decoder and object_reader. The constructor turns each one present into a plugin.
 * startTransfer dials a modem when one is needed and asks the data reader for its stream iterator.
 * The caller then loops hasNext/next, getting either one object from the object reader or one
 * decoded object per stream. Step status goes to ConnectionInfo as "t", "s" or "f", and
 * notifyTransferFinished passes the outcome to each plugin that was built.
 */
package de.belvirex.adlm.connection;

import de.belvirex.adlm.file.FileReader;
import de.belvirex.adlm.ftp.AdlMxReader;
import de.belvirex.adlm.ftp.FtpReader;
import de.belvirex.adlm.jdialup.JDialConnection;
import de.belvirex.adlm.plugin.Plugin;
import de.belvirex.adlm.plugin.PluginDataReader;
import de.belvirex.adlm.plugin.PluginDecoder;
import de.belvirex.adlm.plugin.PluginException;
import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.plugin.PluginMsRasConnection;
import de.belvirex.adlm.plugin.PluginObjectReader;
import de.belvirex.adlm.udbf.DatDecoder;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Stellt die Datenquelle eines herunterladenden
 * Vorgangs bereit. Kapselt den Download-Prozess
 * mit allen zu berücksichtigenden Methoden
 */
public class DataSource extends Plugin {
	
	/**
	 * Null when the matching child node is missing.
	 */
	PluginMsRasConnection plRasCon = null;
	
	PluginDataReader plDataReader = null;
	
	PluginDecoder plDecoder = null;

	PluginObjectReader plObjectReader = null;
	
	/**
	 * Streams from plDataReader.readData, set only by startTransfer.
	 */
	Iterator<InputStream> itStreams = null;
	
	ConnectionInfo conInf = null;
	
	
	//*** alle Auswahllisten für die Datenquellen-Typen ****//
	/**
     * liste aller gewählabren datenquellen
     */
	public static final String DSOURCE_ADLMX = "adlmx_reader";
	public static final String DSOURCE_ADLMXS = "adlmxs_reader";
	public static final String DSOURCE_FTP = "ftp_reader";
	public static final String DSOURCE_FILE = "file_reader";
	public static final String DSOURCE_SQL = "sql_reader";


	/**
	 * <b>kode:</b> erzeugt die Plugin-Objekte
	 */
	private void initPlugins() {
		XMLNode xRasCon = null, xDataReader = null, xDecoder = null, xObjectReader = null, xDataSource;
		xDataSource = getNode();
		// Without a node every plugin field stays null, so hasNext returns false.
		if (xDataSource == null) return;
		xRasCon = xDataSource.get("modem_connection");
		xDataReader = xDataSource.get("data_reader");
		xDecoder = xDataSource.get("decoder");
		xObjectReader = xDataSource.get("object_reader");
		
		if (xRasCon != null) plRasCon = PluginManager.getMsRasConnection(xRasCon); 
		if (xDataReader != null) plDataReader = PluginManager.getDataReader(xDataReader);
		if (xDecoder != null) plDecoder = PluginManager.getDecoder(xDecoder);
		if (xObjectReader != null) plObjectReader = PluginManager.getObjectReader(xObjectReader);

	}
	
	public void startTransfer() throws PluginException, IOException {
		// Dialling happens only when a modem plugin exists and reports needsModem; a failed
		// connect is rethrown before any data is read.
		if (plRasCon != null && plRasCon.needsModem()) {
			try {
				conInf.setProp("modem_connection", "t");
				plRasCon.connect(conInf);
				conInf.setProp("modem_connection", "s");
			}
			catch (PluginException ex) {
				conInf.setProp("modem_connection", "f");
				throw ex;
			}
		}

		if (plDataReader != null) {
			try {
				// Only an IOException marks read_data failed here; success is recorded per stream
				// in next.
				itStreams = plDataReader.readData(conInf);
			}
			catch (IOException ex) {
				conInf.setProp("read_data", "f");
				throw ex;
			}
		}
	}

	public boolean hasNext() {
		// An object reader reports a further item until next clears it, on success and on failure
		// alike, so it is read at most once.
		if (plObjectReader != null) return true;
		if (itStreams == null) return false;
		return itStreams.hasNext();
	}

	public DataObject next() throws Exception {
		DataObject data = null;
		// An object reader takes precedence over streams.
		if (plObjectReader != null) {
			conInf.setProp("read_data", "t");
			try {
				data = plObjectReader.readObject(conInf);
				conInf.setProp("read_data", "s");
			}
			catch (Exception ex) {
				conInf.setProp("read_data", "f");
				plObjectReader = null;
				throw ex;
			}
			plObjectReader = null; // damit nur ein Objekt geliefert wird
		}
		else if (itStreams != null) {
			conInf.setProp("read_data", "t");
				try {
					InputStream inStream = itStreams.next();
					// Each call consumes one stream and decodes it; read_data is set per stream.
					data = plDecoder.decode(inStream, conInf);
					conInf.setProp("read_data", "s");
				}
				catch (Exception ex) {
					conInf.setProp("read_data", "f");
					throw ex;
				}
		}
		// null when neither an object reader nor streams are available.
		return data;
	}
	
	public void setLastFileDownloaded() {
		// Copies filename_in from the ConnectionInfo into the data reader's last_downloaded
		// element; nothing happens when that element is absent.
		if (plDataReader != null && conInf != null) {
			XMLNode xPluginNode = plDataReader.getNode();
			if (xPluginNode != null) {
				XMLNode xLastDownloaded = xPluginNode.get("last_downloaded");
				if (xLastDownloaded != null) {
					String strFileName = conInf.getProp("filename_in");
					xLastDownloaded.setInnerText(strFileName);
				}
			}
		}
	}

	public void notifyTransferFinished(boolean bSuccess) {
		if (plObjectReader != null) plObjectReader.notifyTransferFinished(bSuccess);
		if (plDecoder != null) plDecoder.notifyTransferFinished(bSuccess);
		if (plDataReader != null) plDataReader.notifyTransferFinished(bSuccess);
		if (plRasCon != null) plRasCon.notifyTransferFinished(bSuccess);
	}

	/**
	 * Builds no plugins and keeps no ConnectionInfo.
	 */
	public DataSource() {
		
	}
	
	/**
	 * @param xPluginNode
	 * @param conInf
	 */
	public DataSource(XMLNode xPluginNode, ConnectionInfo conInf) {
		// Node and ConnectionInfo are assigned before initPlugins, which reads the child nodes.
		this.xPluginNode = xPluginNode;
		this.conInf = conInf;
		initPlugins();
	}

	/* (non-Javadoc)
	 * @see de.belvirex.adlm.plugin.Plugin#getName()
	 */
	public String getName() {
		return "data_source";
	}

	public void clearDataSource() {
		xPluginNode.removeAllChildren();
	}

	public String getDataSourceList() {
		// The leading separator puts an empty entry at position 0 when split on |, so
		// adlmx_reader, ftp_reader and file_reader sit at 1, 2 and 3, the indices setDataSource
		// handles.
		return "|" + DSOURCE_ADLMX + 
				"|" + DSOURCE_FTP + 
				"|" + DSOURCE_FILE;
	}


	public void setDataSource(int iDataSourceIndex) {
		// 1 gives a dial-up connection plus AdlMx reader with no decoder; 2 an FTP reader and 3 a
		// file reader, both with a DAT decoder; any other index just empties the node. Only the
		// XML changes here; the plugin fields are not rebuilt.
		XMLNode xRasCon = null, xDataReader = null, xDecoder = null ,xObjectReader = null; 
		
		switch (iDataSourceIndex) {
		case 1 : xRasCon = (new JDialConnection()).createDefaultNode();
				 xDataReader = (new AdlMxReader()).createDefaultNode();
				 break;
		case 2 : xDataReader = (new FtpReader()).createDefaultNode();
				 xDecoder = (new DatDecoder()).createDefaultNode();
				 break;
		case 3 : xDataReader = (new FileReader()).createDefaultNode();
				 xDecoder = (new DatDecoder()).createDefaultNode();
				 break;
		}
		
		// Old children are removed first so the node holds only the chosen set.
		clearDataSource();
		
		if (xRasCon != null) xPluginNode.addNode(xRasCon);
		if (xDataReader != null) xPluginNode.addNode(xDataReader);
		if (xDecoder != null) xPluginNode.addNode(xDecoder);
		if (xObjectReader != null) xPluginNode.addNode(xObjectReader);
	}

	/* (non-Javadoc)
	 * @see de.belvirex.adlm.plugin.Plugin#createDefaultNode()
	 */
	public XMLNode createDefaultNode() {
		return new XMLNode(getName());
	}

	/* (non-Javadoc)
	 * @see de.belvirex.adlm.plugin.Plugin#getLabelKey(java.lang.String)
	 */
	public String getLabelKey(String strTagName) {
		// This plugin offers no labels or field types for its tags.
		return null;
	}

	/* (non-Javadoc)
	 * @see de.belvirex.adlm.plugin.Plugin#getFieldType(java.lang.String)
	 */
	public String getFieldType(String strTagName) {
		return null;
	}
		
}// class
