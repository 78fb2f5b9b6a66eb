/*
 * Shows a read-only value next to a reset button; pressing the button clears the value and applies
 * the change at once. An unset value appears as the text "---", which setData writes for null and
 * getData turns back into null.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class AdlMResetField
	extends AdlMDataField {

	/**
	 * Because this is always false, the field never counts as modified.
	 */
	public boolean wasChanged() {
		// --- this field is a button, it doesn't rely on changes
		return false;
	}

	public void setData(String strData) {
		// --- set to unknown?
		if (strData == null) {
			strData = "---";
		}
		((JTextField) getDataFields().get(0)).setText(strData);
	}

	public String getData() {
		// --- "---" means it's not set
		String strResult = ((JTextField) getDataFields().get(0)).getText();
		// After a reset the text is "---" and null is returned; any other text, including "", is
		// returned as is.
		if ("---".equals(strResult)) {
			strResult = null;
		}
		return strResult;
	}

	private void setButtonText() {
		String strButtonText = AdlmDictionary.translate("button_reset");
		((JButton) getDataFields().get(1)).setText(strButtonText);
	}

	public void notifyLanguageChange() {
		super.notifyLanguageChange();
		setButtonText();
	}

	public class ResetButtonActionListener
		implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			// --- set this to unknown data
			setData(null);
			// The null value is applied directly from the button handler.
			applyChanges();
		}
	}

	public AdlMResetField(final XMLNode xData, String strLanguageKey) {
		LinkedList<JComponent> llDataFields = new LinkedList<JComponent>();
		JTextField tf = new JTextField();
		// The user cannot type here; the text changes only through setData.
		tf.setEditable(false);
		llDataFields.add(tf);
		JButton bReset = new JButton();
		llDataFields.add(bReset);

		bReset.addActionListener(new ResetButtonActionListener());
		init(xData, strLanguageKey, llDataFields);

		setButtonText();

		// --- automatic data update
		setAutoUpdate(true);
	}
}
