/*
 * Creates a modem phonebook entry, opens the dial-up sample window on the event thread, and
 * presses its Connect and then its Hang up button. After each press it waits for the state line
 * that the sample writes to its text area.
 */
package com.syrira.jdialup;

import de.belvirex.adlm.Async;
import de.belvirex.adlm.Gui;
import de.belvirex.adlm.WorkDir;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class JDialSampleTest
{
   @Test
   void sampleListsDialsAndHangsUp() throws Exception
   {
      WorkDir.reset();
      JDial jd = new JDial(null);
      // The test takes the first modem device the library reports, so it needs at least one. The
      // entry name is the prefix of the state lines checked below.
      jd.createModemEntry("adl-sample", jd.getModemDeviceNames()[0], "", "", "0301");
      SwingUtilities.invokeLater(() -> JDialSample.main(new String[0]));
      JList<?> list = Gui.showing(JList.class);
      JTextArea text = Gui.showing(JTextArea.class);
      JDialSample sample = (JDialSample) SwingUtilities.getWindowAncestor(list);
      // The sample has finished loading the phonebook once its list has a selection; only then
      // does Connect have an entry to dial.
      Async.until(() -> list.getSelectedIndex() == 0, "the phonebook");

      Gui.click(sample, "Connect");
      Async.until(() -> text.getText().contains("adl-sample: state[28] --> Connected"), "the phonebook");
      Gui.click(sample, "Hang up");
      Async.until(() -> text.getText().contains("adl-sample: state[29] --> Disconnected"), "the phonebook");
   }
}
