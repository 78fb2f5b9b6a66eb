/*
 * A combo box whose chosen value lives in the XML attribute named by strKey rather than in the
 * node's inner text; setXML and getXML read and write that attribute of xData. The constructor
 * lets the superclass build the box and its options, then sets strKey and preselects the stored
 * attribute value.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.xml.XMLNode;

import javax.swing.JComboBox;

public class AdlMAttrComboBox extends AdlMComboBox {
	
	/*******************************************************************
	 * XML - Attribute
	 *******************************************************************/
	
	/** The attribute's key of this combo box. */
	protected String strKey = null;

	protected void setXML(String strValue) {
		xData.putAttr(strKey, strValue);
	}
	
	protected String getXML() {
		return xData.getAttr(strKey);
	}
	
	/**
	 * Set the given data to the combo box.
	 */
	public void setData(String strData) {
		// Unlike the superclass, an empty string is not skipped here and is passed on for
		// selection.
		if (strData==null) return;
		((JComboBox)getDataFields().getFirst()).setSelectedItem(strData);
	}
	
	/*******************************************************************
	 * Validation
	 *******************************************************************/
	
	public boolean isValid() {
		// A missing node, a node without a tag name or no selection all count as valid; only a
		// selected item with empty text fails.
		if (xData==null) return true;
		if (xData.getTagName()==null) return true;
		JComboBox cb = ((JComboBox)getDataFields().getFirst());
		Object si = cb.getSelectedItem();
		if (si==null) return true;
		return !"".equals(si.toString());		//valid if the selected item has text
	}	
	
	/*******************************************************************
	 * Konstruktoren
	 *******************************************************************/
	
	public AdlMAttrComboBox(XMLNode data, String strKey, String strLanguageKey, String strOptions, boolean withUpdateButton){
		super(data,strLanguageKey,strOptions, withUpdateButton);
		this.strKey = strKey;
		// Must follow the strKey assignment because getXML reads the attribute named by strKey; a
		// null attribute leaves the selection made by the superclass constructor in place.
		setData(getXML());
	}
	
}
