/*
 * Edits a secret value in a password field and exposes it as plain text: getData builds a String
 * from the field's characters, and setData writes the text back unchanged. Each typed key runs
 * validateValue on a separate thread after a 1 ms pause.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

public class AdlMPasswordField
	extends AdlMDataField {

	public void setData(String strData) {
		((JPasswordField) getDataFields().getFirst()).setText(strData);
	}

	public String getData() {
		return new String(((JPasswordField) getDataFields().getFirst()).getPassword());
	}

	public class TextFieldKeyListener
		implements KeyListener {
		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
		}

		/**
		 * The pause lets this handler return before the check runs, so validation happens outside
		 * the key event.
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

	public AdlMPasswordField(final XMLNode xData, String strLanguageKey) {
		LinkedList<JComponent> llDataFields = new LinkedList<JComponent>();

		// --- create field for user to Edit Value
		JPasswordField tf = new JPasswordField();
		llDataFields.add(tf);

		// --- create listener
		tf.addKeyListener(new TextFieldKeyListener());

		// --- create Field
		init(xData, strLanguageKey, llDataFields);
	}
}
