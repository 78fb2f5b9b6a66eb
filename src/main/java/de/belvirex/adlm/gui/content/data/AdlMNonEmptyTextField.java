package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.xml.XMLNode;

public class AdlMNonEmptyTextField
	extends AdlMTextField {

	/**
	 * Only empty text fails, so spaces alone count as valid.
	 */
	public boolean isValid() {
		return !(getData().equals(""));
	}

	public AdlMNonEmptyTextField(final XMLNode xData, String strLanguageKey) {
		// --- it reuses TextField and doesn't create any new fields
		super(xData, strLanguageKey);
	}
}
