/*
 * Turns records stored in the system database into files for one connection. The constructor
 * builds an SQL object reader with start_time set to the connection's last_conversion and end_time
 * set to Long.MAX_VALUE. It also builds a CSV encoder and a file writer. execute then reads once
 * and writes CSV/TXT and/or XML according to automatic_conversion. Each step sets a ConnectionInfo
 * property to "t" when it starts, "s" on success and "f" on failure. After a run with rows,
 * last_conversion is moved just past the last record and the projects XML is saved.
 */
package de.belvirex.adlm.connection;

import de.belvirex.adlm.ascii.CsvEncoder;
import de.belvirex.adlm.connection.exception.CouldNotReadDatabaseException;
import de.belvirex.adlm.file.FileWriter;
import de.belvirex.adlm.mssql.SqlReader;
import de.belvirex.adlm.mssql.SqlWriter;
import de.belvirex.adlm.plugin.PluginDataWriter;
import de.belvirex.adlm.plugin.PluginEncoder;
import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.plugin.PluginObjectReader;
import de.belvirex.adlm.xml.HXMLEncoder;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;

/**
 * Stellt den Konversions- bzw Importvorgang bereit,
 * indem die aus der Datenbank gelesene Datenstruktur in eine
 * Datenausgabe umgewandelt wird.
 */
public class Conversion {
	
	/**
	 * Reader, encoder and writer are built once in the constructor; any of them left null by
	 * PluginManager makes execute throw.
	 */
	private PluginObjectReader plObjectReader = null;
	
	private PluginEncoder plEncoder = null;
	
	private PluginDataWriter plDataWriter = null;
	
	private ConnectionInfo conInf = null;
	
	/**
	 * Connection config node; execute reads automatic_conversion from it and rewrites
	 * last_conversion.
	 */
	private XMLNode xConnection = null;
	
	/**
	 * <b>kode:</b> Erzeugt den Tree der Plugin-Klassen für den Konversionsvorgang
	 * 
	 * @param xConnection
	 * @param conInf
	 * @throws IOException
	 */
	public Conversion(XMLNode xConnection, ConnectionInfo conInf) throws IOException {
		XMLNode xObjectReader, xEncoder, xDataWriter;
		String strConnectionName = xConnection.get("connection_name").getInnerText();
		this.xConnection = xConnection;
		
		xObjectReader = (new SqlReader()).createDefaultNode(SqlWriter.getSystemDatabase());
		xObjectReader.get("start_time").setInnerText(xConnection.get("last_conversion").getInnerText());
		xObjectReader.get("end_time").setInnerText(Long.toString(Long.MAX_VALUE));
		String map = ExportMap.getMap(xConnection.get("conversion_map"));
		// The mapping element is set only when ExportMap yields a map.
		if (map != null) {
			xObjectReader.get("mapping", null).setInnerText(map);
		}
		plObjectReader = PluginManager.getObjectReader(xObjectReader);
		
		xEncoder = new XMLNode(CsvEncoder.getSystemCsvFormat());
		// green_eye is forced to 0 and write_all_cols to 1, whatever the default node held.
		xEncoder.get("green_eye", "0").setInnerText("0");
		xEncoder.get("write_all_cols", "1").setInnerText("1");
		plEncoder = PluginManager.getEncoder(xEncoder);
		
		xDataWriter = (new FileWriter()).createDefaultNode();
		String strWriteDir = DownloadFilter.getLocalCsvDir(strConnectionName);
		xDataWriter.get("write_dir").setInnerText(strWriteDir);
		// Writes $c.csv into the connection's local CSV directory in append mode, so repeated runs
		// add to one file.
		xDataWriter.get("wildcardedfilename").setInnerText("$c.csv");
		xDataWriter.get("append").setInnerText("1");
		plDataWriter = PluginManager.getDataWriter(xDataWriter);
		
		this.conInf = conInf;
	}

	/**
	 * <b>kode:</b> Führt den Konversionsvorgang durch
	 * 
	 * liest die neuen Datensätze aus der Datenbank und schreibt sie je nach
	 * "automatic_conversion" als CSV-/TXT- und/oder XML-Datei.
	 * 
	 * @throws Exception
	 */
	public void execute() throws Exception{
		DataObject doWorkData;
		InputStream isDecoded = null;
		
			// 0 turns conversion off. 1 and 4 write CSV-encoded files, 4 with a .txt name; 2
			// writes XML; 3 writes both, CSV first. A non-numeric value throws
			// NumberFormatException to the caller.
			int contype = Integer.parseInt(xConnection.get("automatic_conversion").getInnerText()); 
			if (contype == 0) return;
			// Checked only after the off switch, so a disabled conversion never fails on missing
			// plugins.
			if (plObjectReader == null) throw new Exception("Object reader could not be created for conversion.");
			if (plEncoder == null) throw new Exception("Encoder could not be created for conversion.");
			if (plDataWriter == null) throw new Exception("Data writer could not be created for conversion.");

			conInf.setProp("conversion", "t");
			Report.setItem("lies Datenbank");
			try {
				conInf.setProp("read_data", "t");
				doWorkData = plObjectReader.readObject(conInf);
				conInf.setProp("read_data", "s");
			}
			catch (Exception ex) {
				// Plugins are told the transfer failed, and the cause is wrapped in
				// CouldNotReadDatabaseException.
				notifyTransferFinished(false);
				conInf.setProp("read_data", "f");
				conInf.setProp("conversion", "f");
				throw new CouldNotReadDatabaseException(ex);
			}
			Report.setItem("Datenbank gelesen");
			doWorkData.fillConnectionInfo(conInf);

			int iRowAmount = doWorkData.getRowAmount();
			// With no rows the conversion is marked failed and last_conversion is left alone, so
			// the next run reads from the same start time.
			if (iRowAmount < 1) {
				conInf.setProp("conversion", "f");
				Report.endProgress();
				return;
			}

			if (contype == 1 || contype == 3 || contype == 4) {
				FileWriter fw = (FileWriter) plDataWriter;
				if (contype == 4) {
					XMLNode xNode = fw.getNode().get("wildcardedfilename");
					String filename = xNode.getInnerText();
					// Only a trailing .csv is replaced, so $c.csv becomes $c.txt; this edits the
					// writer's own node.
					filename = filename.replaceAll("\\.csv$", ".txt");
					xNode.setInnerText(filename);
				}
				String strPath = fw.getFilePath(conInf);
				// When the target file already exists, header and var_meta are switched off on the
				// encoder node so appended rows do not repeat them; the change stays on the node.
				if (new File(strPath).exists() == true) {
					plEncoder.getNode().get("header").setInnerText("0");
					plEncoder.getNode().get("var_meta").setInnerText("0");
				}
				Report.setItem("schreibe CSV-Datei");
				try {
					conInf.setProp("write_file", "t");
					isDecoded = plEncoder.encode(doWorkData, conInf);
					plDataWriter.writeData(isDecoded, conInf);
					// notifyTransferFinished(true) follows every successful write, so mode 3
					// notifies twice.
					notifyTransferFinished(true);
					conInf.setProp("write_file", "s");
					conInf.setProp("conversion", "s");
				}
				catch (Exception ex) {
					notifyTransferFinished(false);
					conInf.setProp("write_file", "f");
					conInf.setProp("conversion", "f");
					Report.endProgress();
					throw ex;
				}
				Report.setItem("Datei geschrieben");
			}
			// The XML step reconfigures the shared data writer in place: the directory comes from
			// the encoder, the file name is numbered, and append is off. Because mode 3 runs the
			// CSV step first, the CSV settings are used before they are overwritten.
			if (contype == 2 || contype == 3) {
				String strConnectionName = xConnection.get("connection_name").getInnerText();
			    HXMLEncoder hxml = HXMLEncoder.getEncoder(strConnectionName).cloneEncoder();
			    String strWriteDir = hxml.removeWriteDir();
			    String strIndex = getNextIndex(strWriteDir, hxml.getConnectionName());
			    plDataWriter.getNode().get("write_dir").setInnerText(strWriteDir);
				plDataWriter.getNode().get("wildcardedfilename").setInnerText(hxml.getFileName(strIndex));
				plDataWriter.getNode().get("append").setInnerText("0");
			    Report.setItem("schreibe XML-Datei");
				try {
					conInf.setProp("write_file", "t");
					isDecoded = hxml.encode(doWorkData, conInf);
					plDataWriter.writeData(isDecoded, conInf);
					notifyTransferFinished(true);
					conInf.setProp("write_file", "s");
					conInf.setProp("conversion", "s");
				}
				catch (Exception ex) {
					notifyTransferFinished(false);
					conInf.setProp("write_file", "f");
					conInf.setProp("conversion", "f");
					Report.endProgress();
					throw ex;
				}
				Report.setItem("Datei geschrieben");
			}
			
			// endzeit ist letzter wert + 1 sek
			long lLastRecordsTimestamp = doWorkData.getTime(iRowAmount - 1) + 1000;
			xConnection.get("last_conversion").setInnerText(Long.toString(lLastRecordsTimestamp)); 
			XML.save("projects");
			Report.endProgress();
	}
	
	// liest den zähler aus der .idx-datei, erhöht ihn, schreibt ihn zurück und liefert ihn sechsstellig
	private String getNextIndex(String strWriteDir, String strConnectionName) {
	    int index = 0;
	    String strIndexFile = strWriteDir + File.separator + strConnectionName + ".idx";
	    Reader in = null;
	    char[] buf = new char[7];
        try {
            in = new BufferedReader(new FileReader(strIndexFile));
            in.read(buf);
            // trim also strips the line break and the unused buffer chars, which are all below a
            // space; for example, "41\n" parses to 41. A missing or unparsable file leaves index
            // at 0, so the first call returns "000001".
            index = Integer.parseInt((new String(buf)).trim());
        }
        catch (Exception e) { }
        finally {
            try {
            	in.close();
            }
            catch (Exception e) { }
        }
        PrintWriter out = null;
	    try {
            out = new PrintWriter(new BufferedWriter(new java.io.FileWriter(strIndexFile)));
            // The increment sits after the file is opened, so if opening for write fails, the
            // value read is returned unchanged.
            index++;
	        out.println(index);
        }
        catch (Exception e) { }
        finally {
            try {
            	out.close();
            }
            catch (Exception e) { }
        }
        // Zero-padded to six digits, e.g. 42 becomes "000042"; values of seven or more digits are
        // returned unpadded.
        String s = Integer.toString(index);
	    while (s.length() < 6) s = "0" + s;
	    return s;
	}

	public void notifyTransferFinished(boolean bSuccess) {
		// Writer first, then reader; null plugins are skipped.
		if (plDataWriter != null) plDataWriter.notifyTransferFinished(bSuccess);
		if (plObjectReader != null) plObjectReader.notifyTransferFinished(bSuccess);
	}
	
}
