/*
 * Lets the user pick a connection name from a combo box, with a button that opens a RasDialog and
 * then reloads the names from JDialConnection.getRasConnections. Names arrive as a |-separated
 * string; updateList refills the box and reselects the name stored in the data node. The combo box
 * is data component 0 and the button is component 1.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.jdialup.JDialConnection;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class AdlMRasComboBox
	extends AdlMDataField {

	/**
	 * Null or empty input leaves the selection unchanged, and so does a name not in the list,
	 * since the box is not editable.
	 */
	public void setData(String strData) {
		if (strData == null || strData.length() == 0) {
			return;
		}
		// --- set combobox
		((JComboBox) getDataFields().getFirst()).setSelectedItem(strData);
	}

	public String getData() {
		Object objSelected = ((JComboBox) getDataFields()
				.getFirst()).getSelectedItem();
		// Returns "" instead of null when nothing is selected.
		return objSelected == null ? "" : objSelected.toString();
	}

	public class ComboBoxActionListener
		implements ActionListener {
		public void actionPerformed(final ActionEvent ev) {
			new Thread() {
				public void run() {
					validateValue(null);
				}
			}.start();
		}

	}

	public class CreatorButtonActionListener
		implements ActionListener {
		public void actionPerformed(ActionEvent ev) {

			// --- create new connection
			new RasDialog(AdlMMainFrame.myAdlMMainFrame);

			// --- refresh options
			String strOptions = JDialConnection
					.getRasConnections().split(":", -1)[1];
			updateList(strOptions);
		}
	}

	public void updateList(String strOptions) {
		// --- clear combobox
		JComboBox cb = (JComboBox) (getDataFields().getFirst());
		cb.removeAllItems();

		// --- and set it's content
		String[] arrOptions = strOptions.split("\\|", -1);
		for (int s = 0; s < arrOptions.length; s++) {
			cb.addItem(arrOptions[s]);
		}

		// --- set data
		setData(xData.getInnerText());
	}

	private void setButtonText() {
		String strButtonText = AdlmDictionary.translate("button_search");
		((JButton) getDataFields().get(1)).setText(strButtonText);
	}

	public void notifyLanguageChange() {
		super.notifyLanguageChange();
		setButtonText();
	}

	public AdlMRasComboBox(final XMLNode xData,
			String strLanguageKey,
			String strOptions) {

		// Null becomes "", which updateList turns into a single blank entry.
		if (strOptions == null) {
			strOptions = "";
		}

		LinkedList<JComponent> llDataFields = new LinkedList<JComponent>();

		JComboBox cb = new JComboBox();

		llDataFields.add(cb);
		cb.addActionListener(new ComboBoxActionListener());

		JButton bCreate = new JButton();
		llDataFields.add(bCreate);
		bCreate.addActionListener(new CreatorButtonActionListener());

		init(xData, strLanguageKey, llDataFields);

		updateList(strOptions);

		// The button label is set here and again on each language change.
		setButtonText();
	}
}
