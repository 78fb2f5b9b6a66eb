/*
 * An attribute text field that fails validation only when its text is exactly the empty string; a
 * text of spaces still passes because nothing is trimmed.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.xml.XMLNode;

public class AdlMAttrNonEmptyTextField extends AdlMAttrTextField {
	
	/*******************************************************************
	 * Validation
	 *******************************************************************/
	
	public boolean isValid() {
		return !getData().equals("");
	}	
	
	/*******************************************************************
	 * Konstruktoren
	 *******************************************************************/
	
	public AdlMAttrNonEmptyTextField(XMLNode xData, String strKey, String strLanguageKey){
		super(xData, strKey, strLanguageKey);
	}

	
}
