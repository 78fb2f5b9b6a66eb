/*
 * Fills a text template with the values of the last row of a data object and returns the result as
 * a stream that a background thread writes. The template path comes from the plugin node's
 * "templatefile" child. Each template line is split on "###", and every odd-numbered piece is
 * replaced by the value of the column with that name. Output goes through a pipe, so the returned
 * stream must be read while the writer thread runs, or the thread blocks once the pipe buffer is
 * full.
 */
package de.belvirex.adlm.http;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DataObject;
import de.belvirex.adlm.plugin.PluginEncoder;
import de.belvirex.adlm.xml.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

public class HtmlEncoder extends PluginEncoder {

	private static final String tag = "###";

	@Override
	public InputStream encode(DataObject data, ConnectionInfo conInf) {

		final File template = new File(getNode().get("templatefile").getInnerText());
		PipedInputStream in = null;
		PrintStream out = null;

		// bytes --> in  --> out
		try {
			in = new PipedInputStream();
			out = new PrintStream(new PipedOutputStream(in));
		} catch (IOException ex) {}

		// create a thread to fill the stream while it is read by another thread
		new Thread() {
			HashMap<String, String> data = null;
			PrintStream out = null;
			File template = null;

			// Copies the arguments into this thread's own fields before calling start(), so run()
			// never sees them unset.
			public void start (HashMap<String, String> data, PrintStream out, File template) {
				this.data = data;
				this.out = out;
				this.template = template;
				start();
			}
			public void run() {

				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(template)));
					String strNextLine = reader.readLine();
					while (strNextLine != null) {
						// Limit -1 keeps empty pieces, so the marker pieces stay at odd indexes:
						// "Hi ###user###!" gives ["Hi ", "user", "!"], and only "user" is looked
						// up. A name missing from the map is appended as the text null.
						String[] arrSplit = strNextLine.split(tag, -1);
						StringBuilder sbNextLine = new StringBuilder();
						for (int s=0; s<arrSplit.length; s++) {
							sbNextLine.append(((s%2)==0) ? arrSplit[s] : data.get(arrSplit[s]));
						}
						out.println(sbNextLine.toString());
						strNextLine = reader.readLine();
					}
					// Closing the writer end is what lets the reader of the returned stream see
					// end of stream; the catch below closes it too.
					out.close();

				} catch (IOException ex) {ex.printStackTrace(); out.close();}
			}
		}.start(getDataMapping(data), out, template);

		return in;
	}

	/**
	 * Maps each column name to its value in the last row, so with 3 rows the values come from row
	 * index 2. Columns map to "" when there are no rows, and a null data object gives an empty
	 * map.
	 */
	public HashMap<String, String> getDataMapping(DataObject data) {
		
		HashMap<String, String> result = new HashMap<String, String>();
		if (data == null) {return result;}

		int iColAmount = data.getColAmount();
		int iRowAmount = data.getRowAmount();
		for (int s=0; s<iColAmount; s++) {
			result.put(
				data.getColName(s),
				(iRowAmount>0) ? data.getValueStr(s, iRowAmount-1) : ""
			);
		}
		return result;
	}

	public void notifyTransferFinished(boolean success) {}
	public String getName() {return "html_encoder";}

	public XMLNode createDefaultNode() {
		XMLNode xDefault = new XMLNode("encoder");

		XMLNode xName = new XMLNode("name", getName());
		xDefault.addNode(xName);

		XMLNode xTemplate = new XMLNode("templatefile", "template.html");
		xDefault.addNode(xTemplate);

		return xDefault;
	}

	public String getLabelKey(String strTagName) {
		if ("templatefile".equals(strTagName)) return "templatefile";
		return null;
	}
	public String getFieldType(String strTagName) {
		if ("templatefile".equals(strTagName))
			return "file";

		return null;
	}

	public HtmlEncoder() {}
	/**
	 * Passes the default node to update on the given node, then keeps that node as this plugin's
	 * configuration.
	 */
	public HtmlEncoder(XMLNode xPluginNode) {
		xPluginNode.update(createDefaultNode());
		this.xPluginNode = xPluginNode;
	}
}
