/*
 * A text field bound to the "sender" attribute that accepts at most ten characters with no hyphen
 * and no underscore; "STATION01" passes, "STATION-01" fails, and an empty value passes.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.xml.XMLNode;

public class AdlMAttrTextFieldSender extends AdlMAttrTextField {
	
	/*******************************************************************
	 * Validation
	 *******************************************************************/
	
	public boolean isValid() {
		String strData = getData();
		if (strData.length()>10) return false;
		if (strData.contains("-")) return false;
		if (strData.contains("_")) return false;
		return true;
	}	
	
	/*******************************************************************
	 * Konstruktoren
	 *******************************************************************/
	
	public AdlMAttrTextFieldSender(XMLNode data, String strLanguageKey) {
		// The attribute key is fixed here, so callers supply only the label key.
		super(data, "sender", strLanguageKey);
	}
	
}
