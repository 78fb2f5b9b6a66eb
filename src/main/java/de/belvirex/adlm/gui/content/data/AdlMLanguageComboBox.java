/*
 * Shows a combo box whose entries are translations of a |-separated list of dictionary keys, and
 * stores the selected position as a decimal index string. notifyLanguageChange rebuilds the
 * entries from the keys in the same order and restores the selection by index, so the stored value
 * survives a language switch. Each selection runs validateValue and, when auto-apply is on,
 * applyChanges on a separate thread.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class AdlMLanguageComboBox
	extends AdlMDataField {

	/**
	 * Must be set before notifyLanguageChange runs, because that method splits it.
	 */
	String strLanguageKeyCombo = null;

	public void setData(String strData) {
		try {
			// A non-numeric string or an index outside the entries is ignored, leaving the
			// selection as it was.
			int iIndex = Integer.parseInt(strData);
			((JComboBox) getDataFields().getFirst()).setSelectedIndex(iIndex);
		} catch (Exception e) {
		}
	}

	public String getData() {
		// Gives -1 when nothing is selected.
		int iIndex = ((JComboBox) getDataFields().getFirst()).getSelectedIndex();
		return "" + iIndex;
	}

	protected void addActionListener(ActionListener listener) {
		((JComboBox) getDataFields().getFirst()).addActionListener(listener);
	}

	public class ComboBoxActionListener
		implements ActionListener {
		public void actionPerformed(final ActionEvent ev) {
			new Thread() {
				public void run() {
					validateValue(null);
					if (isAutoApply) {
						applyChanges();
					}
				}
			}.start();
		}

	}

	public void notifyLanguageChange() {
		super.notifyLanguageChange();

		String strSelectedItem = getData();

		// --- clear combobox
		JComboBox cb = (JComboBox) (getDataFields().getFirst());
		cb.removeAllItems();

		// --- and reread it's content based on the languagekey
		String[] arrOptions = strLanguageKeyCombo.split("\\|", -1);
		for (String strOption : arrOptions) {
			cb.addItem((strOption.length() == 0 ? "" : AdlmDictionary.translate(strOption)));
		}

		// --- select the previous selected option
		setData(strSelectedItem);

	}

	public AdlMLanguageComboBox(final XMLNode xData,
			String strLanguageKeyLabel,
			String strLanguageKeyCombo) {
		LinkedList<JComponent> llDataFields = new LinkedList<JComponent>();

		// --- create fields to Edit Values
		JComboBox cb = new JComboBox();
		llDataFields.add(cb);
		cb.addActionListener(new ComboBoxActionListener());

		// --- save values
		this.strLanguageKeyCombo = strLanguageKeyCombo;

		// --- create Field
		init(xData, strLanguageKeyLabel, llDataFields);

		// --- lang stuff
		notifyLanguageChange();

		// --- now set data
		setData(xData.getInnerText());

	}
}
