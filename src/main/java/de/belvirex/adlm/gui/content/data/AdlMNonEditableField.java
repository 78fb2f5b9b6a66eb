/*
 * Reuses the single-line text field but makes it read-only, so its value changes only through
 * setData.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.xml.XMLNode;

import javax.swing.JTextField;

public class AdlMNonEditableField
	extends AdlMTextField {
	public AdlMNonEditableField(final XMLNode xData, String strLanguageKey) {
		// --- it reuses TextField
		super(xData, strLanguageKey);
		// --- special permissions
		((JTextField) getDataFields().getFirst()).setEditable(false);
	}
}
