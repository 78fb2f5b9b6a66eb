/*
 * An attribute text field that is valid only when its text parses as a float; "3.5" and "1e3"
 * pass, while "abc" and the empty string fail.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.xml.XMLNode;

public class AdlMAttrFloatField extends AdlMAttrTextField {
	
	/*******************************************************************
	 * Validation
	 *******************************************************************/
	
	public boolean isValid() {
		try{
			// Only the success of the parse matters and the value is discarded; surrounding
			// whitespace is accepted because parseFloat trims it.
			Float.parseFloat(getData());
			return true;
		}
		catch (NumberFormatException ex) {
			return false;
		}
	}	
	
	/*******************************************************************
	 * Konstruktoren
	 *******************************************************************/
	
	public AdlMAttrFloatField(XMLNode xData, String strKey, String strLanguageKey) {
		super(xData, strKey, strLanguageKey);
	}

	
}
