/*
 * Edits a time span stored as milliseconds, shown as a number in a text field plus a unit chosen
 * in a combo box. setData reduces a stored value to the largest unit that divides it evenly, and
 * getData multiplies it back. The text field must be the first data component and the combo box
 * the last, because every method reaches them through getFirst and getLast.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class AdlMIntervalField
	extends AdlMDataField {

	/**
	 * Unit indices run from 4 for seconds down through 3 minutes, 2 hours and 1 days to 0 weeks.
	 * A text that is not a decimal long reads as 0.
	 */
	public void setData(String strData) {

		long lTime = 0;
		try {
			lTime = Long.parseLong(strData);
		} catch (NumberFormatException e) {
		}
		int iUnit = 4;

		// --- cut off ms
		lTime = lTime / 1000;

		// Each step divides only while the remainder is zero. Example: 7200000 ms gives 7200 s,
		// then 120 minutes (index 3), then 2 hours (index 2); 2 % 24 is not 0, so the field shows
		// 2 with hours. A value of 0 passes every test and shows as 0 weeks.
		if (lTime % 60 == 0) {
			lTime = lTime / 60;
			iUnit--;
			if (lTime % 60 == 0) {
				lTime = lTime / 60;
				iUnit--;
				if (lTime % 24 == 0) {
					lTime = lTime / 24;
					iUnit--;
					if (lTime % 7 == 0) {
						lTime = lTime / 7;
						iUnit--;
					}
				}
			}
		}
		((JTextField) getDataFields().getFirst()).setText("" + lTime);
		// An index beyond the combo box's items makes setSelectedIndex throw; that is ignored and
		// only the number is set.
		try {
			((JComboBox) getDataFields().getLast()).setSelectedIndex(iUnit);
		} catch (Exception e) {
		}

	}

	public String getData() {
		// --- Zahl sammeln, mit Einheiten-Faktor nach Millisekunden umrechnen
		long lTime = 0;
		int iUnit = 0;

		// --- try to calculate the value
		try {
			lTime = Long.parseLong(((JTextField) getDataFields().getFirst())
					.getText());
			iUnit = ((JComboBox) getDataFields().getLast())
					.getSelectedIndex();
			// The cases have no break, so each runs all cases below it. Example: 2 with index 2
			// gives 2×60×60×1000 = 7200000.
			switch (iUnit) {
			case 0:
				lTime = lTime * 7;
			case 1:
				lTime = lTime * 24;
			case 2:
				lTime = lTime * 60;
			case 3:
				lTime = lTime * 60;
			case 4:
				lTime = lTime * 1000;
			}
		} catch (Exception ex) {
		}
		// Text that is not a number gives "0", and an index of -1 matches no case, so the number
		// is returned unscaled.
		return "" + lTime;
	}

	/**
	 * Only the number is checked, and it must be above zero; the unit is not checked.
	 */
	public boolean isValid() {
		long lTime = 0;

		try {
			lTime = Long.parseLong(((JTextField) getDataFields().getFirst())
					.getText());
		} catch (NumberFormatException ex) {
			return false;
		}
		if (lTime <= 0) {
			return false;
		}
		return true;
	}

	protected String getComboBoxContent(String strLanguageKeyTimeCombo) {
		StringBuilder sbCombo = new StringBuilder();

		// --- Combobox for time with languagekeys
		sbCombo.append(AdlmDictionary
				.translate(strLanguageKeyTimeCombo));

		return sbCombo.toString();
	}

	public class TextFieldKeyListener
		implements KeyListener {
		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
			// The 1 ms pause on a new thread lets this key handler return before validation runs.
			new Thread() {
				public void run() {

					// --- short delay necessary
					try {
						Thread.sleep(1);
					} catch (Exception e) {
					}
					validateValue(cFocused);
				}
			}.start();
		}

	}

	public class ComboBoxActionListener
		implements ActionListener {
		public void actionPerformed(final ActionEvent ev) {
			validateValue(null);

		}

	}

	public void notifyLanguageChange() {
		super.notifyLanguageChange();

		// The value must be read before the items are removed, since clearing the box drops the
		// unit selection.
		String strTime = getData();

		JComboBox cb = (JComboBox) (getDataFields().getLast());
		cb.removeAllItems();

		// The positions in the translated "combo_time" list must match unit indices 0 to 4.
		String[] arrOptions = AdlmDictionary.translate("combo_time")
				.split("\\|");
		for (int s = 0; s < arrOptions.length; s++) {
			cb.addItem(arrOptions[s]);
		}

		setData(strTime);

	}

	/**
	 * The units are filled before setData, so the node's unit can be selected.
	 */
	public AdlMIntervalField(final XMLNode xData, String strLanguageKey) {
		LinkedList<JComponent> llDataFields = new LinkedList<JComponent>();

		// --- create some extra fields to Edit Values
		JTextField tf = new JTextField();
		llDataFields.add(tf);
		tf.addKeyListener(new TextFieldKeyListener());
		JComboBox cb = new JComboBox();
		llDataFields.add(cb);
		cb.addActionListener(new ComboBoxActionListener());

		// --- create Field
		init(xData, strLanguageKey, llDataFields);

		// --- lang
		notifyLanguageChange();

		// --- now set data
		setData(xData.getInnerText());

		// --- correct first marking
		try {
			Thread.sleep(100);
		} catch (Exception ex) {
		}
		validateValue(cNotFocused);
	}
}
