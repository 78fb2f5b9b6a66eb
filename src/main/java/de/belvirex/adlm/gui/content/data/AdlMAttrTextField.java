package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.xml.XMLNode;

/**
 * An attribute textfield is just like an ordinary one, but it saves to an attribute not to a tags inner text.
 */
public class AdlMAttrTextField extends AdlMTextField {
	
	/*******************************************************************
	 * XML - Attribute
	 *******************************************************************/
	
	/** The attribute's key of this TextField. */
	protected String strKey = null;

	protected void setXML(String strValue) {
		xData.putAttr(strKey, strValue);
	}
	
	/**
	 * Moves the stored value from the old attribute name to newKey. Later reads and writes use
	 * newKey.
	 */
	public void replaceKey(String newKey) {
		
		String strValue = xData.getAttr(strKey);
		
		xData.removeAttr(strKey);
		// strKey is reassigned inside this call, so the value must be read under the old name
		// first.
		xData.putAttr(strKey = newKey, strValue);
		
	}
	
	protected String getXML() {
		return xData.getAttr(strKey);
	}
	
	/*******************************************************************
	 * Konstruktoren
	 *******************************************************************/

	public AdlMAttrTextField(XMLNode xData, String strKey, String strLanguageKey) {
		super(xData, strLanguageKey);
		this.strKey = strKey;
		// strKey must be set before getXML reads it.
		setData(getXML());
	}
	
}
