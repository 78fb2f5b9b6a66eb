/*
 * Turns a DataObject into CSV text delivered through a pipe: encode reads separator, decimal
 * point, empty-value text and column options from the plugin node, then a worker thread writes the
 * optional property header, the optional column header and the body, all built by TextMaker, and
 * closes the pipe. The caller reads the returned PipedInputStream while that thread writes.
 * createDefaultNode, getLabelKey and getFieldType describe the settings that encode reads.
 */
package de.belvirex.adlm.ascii;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DataObject;
import de.belvirex.adlm.plugin.PluginEncoder;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

/**
 * Der CsvEncoder ist ein Konkretes Plugin, welches den PluginEncoder erweitert.
 */
public class CsvEncoder extends PluginEncoder {
	
	/**Diese Methode codiert ein DataObject in einen InputStream. */
	@Override
	public InputStream encode(final DataObject data, ConnectionInfo conInf) {
		PipedInputStream in;
		String seperator = null;
		String decimal_point = null;
		String strEmptyValue = null;

		// Codes 0, 1 and 2 select comma, semicolon and tab, the same order as the combo entries in
		// getFieldType; another code leaves seperator null, and a non-numeric value throws
		// NumberFormatException.
		switch (Integer.parseInt(getNode().get("seperator").getInnerText())) {
			case 0: seperator = ","; break;
			case 1: seperator = ";"; break;
			case 2: seperator = "\t"; break;
		}
		// Code 0 is a point and 1 a comma; other codes leave decimal_point null.
		switch (Integer.parseInt(getNode().get("decimal_point").getInnerText())) {
			case 0: decimal_point = "."; break;
			case 1: decimal_point = ","; break;
		}
		strEmptyValue = getNode().get("empty_string").getInnerText();
		// Only the exact text 1 enables writing all columns.
		boolean writeAllCols = "1".equals(getNode().get("write_all_cols").getInnerText()) ? true:false;
		try {
			in = new PipedInputStream();
			final PrintStream out = new PrintStream(new PipedOutputStream(in));
			// The writer runs on its own thread because the pipe buffer is bounded: writing the
			// whole text before returning would block once it fills, since nothing reads yet.
			new Thread() {
				DataObject data = null;
				PrintStream out = null;
				String seperator = null;
				String decimal_point = null;
				String strEmptyValue = null;
				boolean writeAllCols;
				// Overload of start that copies the settings into the thread's fields and then
				// calls Thread.start, so run sees them.
				public void start(DataObject data,PrintStream out,String seperator,String decimal_point,String strEmptyValue,boolean writeAllCols) {
					this.data = data;
					this.out = out;
					this.seperator = seperator;
					this.decimal_point = decimal_point;
					this.strEmptyValue = strEmptyValue;
					this.writeAllCols = writeAllCols;
					start();
				}
				@Override
				public void run() {
					// Variable metadata is written only when var_meta is "1", the column header only
					// when header is "1".
					if ("1".equals(getNode().get("var_meta").getInnerText())) {
						out.print(TextMaker.getPropHeader(data, seperator));
					}
					if ("1".equals(getNode().get("header").getInnerText())) {
						out.print(TextMaker.getBodyHeader(data, seperator, writeAllCols));
					}
					out.print(TextMaker.getBody(data, seperator, decimal_point, strEmptyValue, writeAllCols));
					// Closing ends the stream for whoever reads the returned input side.
					out.close();
				}
			}.start(data,out,seperator,decimal_point,strEmptyValue,writeAllCols); //Neuen Thread starten, damit einlesen von PipedInputStream möglich wird.
		} catch (IOException ex) {
			// If the pipe cannot be connected, encode returns null instead of a stream.
			ex.printStackTrace();
			in=null;
		}
		return in;
	}

	/**Meldet dem Plugin das Ergebnis der Transferphase. */
	@Override
	public void notifyTransferFinished(boolean success) {
		//Einfache Encoder werden dieses Event ignorieren.
	}

	/**
	 * Returns the encoder node under system, csv_format in the projects XML, or null if loading or
	 * any lookup throws.
	 */
	public static XMLNode getSystemCsvFormat() {
		try {
			return XML.load("projects").get("system").get("csv_format").get("encoder");
		} catch (Exception ex) {/*Ignorieren!*/}
		return null;
	}

	// Plugin Methoden
	@Override
	public String getName(){return "csv_encoder";}
	@Override
	public XMLNode createDefaultNode() {
		// Defaults: semicolon separator and decimal comma (code 1 each), empty text for missing
		// values, header and variable metadata on, all-columns output off.
		XMLNode xDefault = new XMLNode("encoder");
		XMLNode xName = new XMLNode("name", getName());
		xDefault.addNode(xName);
		XMLNode xSeperator = new XMLNode("seperator", "1");
		xDefault.addNode(xSeperator);
		XMLNode xDecimalPoint = new XMLNode("decimal_point", "1");
		xDefault.addNode(xDecimalPoint);
		XMLNode xEmptyString = new XMLNode("empty_string", "");
		xDefault.addNode(xEmptyString);
		XMLNode xHeader = new XMLNode("header", "1");
		xDefault.addNode(xHeader);
		XMLNode xVMeta = new XMLNode("var_meta", "1");
		xDefault.addNode(xVMeta);
		XMLNode xGreenEye = new XMLNode("green_eye", "0");
		xDefault.addNode(xGreenEye);
		XMLNode xWriteAllCols = new XMLNode("write_all_cols", "0");
		xDefault.addNode(xWriteAllCols);
		return xDefault;
	}
	@Override
	public String getLabelKey(String strTagName) {
		if ("seperator".equals(strTagName)) return "seperator";
		if ("decimal_point".equals(strTagName)) return "decimal_point";
		if ("empty_string".equals(strTagName)) return "empty_string";
		if ("header".equals(strTagName)) return "write_header";
		if ("var_meta".equals(strTagName)) return "write_var_meta";
		return null;
	}
	@Override
	public String getFieldType(String strTagName) {
		// Each langcombo lists its options in code order; off|on maps to 0 and 1, and run writes
		// header and var_meta only for 1.
		if ("seperator".equals(strTagName)) return "langcombo:combo_comma|combo_semicolon|combo_tabulator";
		if ("decimal_point".equals(strTagName)) return "langcombo:combo_point|combo_comma";
		if ("empty_string".equals(strTagName)) return "txt";
		if ("header".equals(strTagName)) return "langcombo:combo_off|combo_on";
		if ("var_meta".equals(strTagName)) return "langcombo:combo_off|combo_on";
		return null;
	}

	/**Standardkonstruktor. */
	public CsvEncoder() {
		super();
	}
	/**Konstruktor mit frei wählbarem Plugin-XML-Knoten. */
	public CsvEncoder(XMLNode xPluginNode) {
		super();
		xPluginNode.update(createDefaultNode());
		this.xPluginNode = xPluginNode;
	}
}
