/*
 * Edits a single line of text, passing it to and from the text field unchanged, and runs
 * validateValue on a separate thread 1 ms after each typed key. Subclasses reuse its one text
 * field as data component 0, adding only checks or permissions.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class AdlMTextField
	extends AdlMDataField {

	public void setData(String strData) {
		((JTextField) getDataFields().getFirst()).setText(strData);
	}

	public String getData() {
		return ((JTextField) getDataFields().getFirst()).getText();
	}

	public class TextFieldKeyListener
		implements KeyListener {
		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
		}

		/**
		 * The pause lets this handler return before the check runs.
		 */
		public void keyTyped(KeyEvent e) {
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

	public AdlMTextField(final XMLNode xData, String strLanguageKey) {
		LinkedList<JComponent> llDataFields = new LinkedList<JComponent>();

		// --- create field for user to Edit Value
		JTextField tf = new JTextField();
		llDataFields.add(tf);

		// --- create listener
		tf.addKeyListener(new TextFieldKeyListener());

		// --- create Field
		init(xData, strLanguageKey, llDataFields);
	}
}
