/*
 * Edits multi-line text that is stored on a single line: getData turns each newline into the
 * marker [nl], and setData turns each marker back into a newline, treating null as empty. For
 * example, "a\nb" is stored as "a[nl]b". Lines wrap at word boundaries, and each typed key runs
 * validateValue on a separate thread after a 1 ms pause.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class AdlMTextArea
	extends AdlMDataField {

	public void setData(String strData) {
		((JTextArea) getDataFields().getFirst()).setText(strData == null ? "" : strData
				.replaceAll("\\[nl\\]", "\n"));
	}

	public String getData() {
		return ((JTextArea) getDataFields().getFirst()).getText().replaceAll("\\n", "[nl]");
	}

	public class TextAreaKeyListener
		implements KeyListener {
		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
		}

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

	public AdlMTextArea(final XMLNode xData, String strLanguageKey) {
		LinkedList<JComponent> llDataFields = new LinkedList<JComponent>();

		JTextArea ta = new JTextArea();
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		llDataFields.add(ta);
		ta.addKeyListener(new TextAreaKeyListener());

		init(xData, strLanguageKey, llDataFields);
	}
}
