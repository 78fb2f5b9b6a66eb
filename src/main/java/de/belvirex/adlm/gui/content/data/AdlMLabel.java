/*
 * Shows only its label: it has no input components, ignores setData and always returns an empty
 * string.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.xml.XMLNode;

import java.util.LinkedList;

import javax.swing.JComponent;

public class AdlMLabel
	extends AdlMDataField {

	public void setData(String strData) {
	}

	public String getData() {
		// --- this field can't return data
		return "";
	}

	public AdlMLabel(String strLanguageKey) {
		LinkedList<JComponent> llDataFields = new LinkedList<JComponent>();
		init(new XMLNode(), strLanguageKey, llDataFields);
	}
}
