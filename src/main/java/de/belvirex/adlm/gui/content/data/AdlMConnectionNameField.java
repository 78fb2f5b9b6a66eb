/*
 * A non-empty text field for a connection name. It is valid only if it starts with a letter or
 * digit, continues with letters, digits, underscores, spaces or hyphens, and differs from every
 * other connection name under the "import" node of the "projects" XML. When a changed name is
 * applied, the encoder entry is renamed and empty download directories under the old name are
 * removed.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.connection.Connection;
import de.belvirex.adlm.connection.DownloadFilter;
import de.belvirex.adlm.xml.HXMLEncoder;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.util.LinkedList;

public class AdlMConnectionNameField extends AdlMNonEmptyTextField {

	private LinkedList<String> getOtherConnectionsNames (){
		LinkedList<String> llResult = new LinkedList<String>();
		try {
			XMLNode xFtp = XML.load("projects").get("import");
			if (xFtp != null) {
				for (XMLNode xLocation: xFtp) {
					XMLNode xConnections = xLocation.get("connections");
					if (xConnections != null) {
						for (XMLNode xConnection: xConnections) {
							XMLNode xConnectionName = xConnection.get("connection_name");
							// The reference comparison skips the node this field edits, so its own
							// stored name never counts as a clash.
							if (xConnectionName != xData) {
								llResult.add(xConnectionName.getInnerText());
							}
						}
					}
				}
			}
		} catch (Exception e) {}
		return llResult;
	}
	
	private boolean containsUglyChars (String strData) {
		if (strData==null) return true;
		// "Site 1" and "a_b-c" pass, while "_x", " x" and "über" fail.
		if (strData.matches("[a-zA-Z0-9][a-zA-Z0-9_ -]*")) return false;
		else return true;
	}
	
	public boolean isValid() {
		if (!super.isValid()) return false;
		if (containsUglyChars(getData())) return false;
		if (getOtherConnectionsNames().contains(getData())) return false;
		return true;
	}

	public AdlMConnectionNameField(XMLNode xData, String strLanguageKey) {
		super(xData, strLanguageKey);
	}
	
	public void applyChanges(){
		// The stored name is read before and after the superclass write to detect a rename; a null
		// on either side or an unchanged name skips the follow-up work.
		String oldConnectionName = getXML();
		
		super.applyChanges();
		
		String newConnectionName = getXML();
		
		if (oldConnectionName != null && newConnectionName != null && !oldConnectionName.equals(newConnectionName)) {
			try {
				HXMLEncoder.updateEncoder(oldConnectionName, newConnectionName);
				// Failures here are only printed, and the new name has already been written by
				// then.
				Connection.removeEmptyDirs(DownloadFilter.getLocalDownloadDir(oldConnectionName));
			} catch (Exception ignore) {ignore.printStackTrace();}
		}
	}

}
