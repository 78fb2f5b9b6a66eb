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
      jd.createModemEntry("adl-sample", jd.getModemDeviceNames()[0], "", "", "0301");
      SwingUtilities.invokeLater(() -> JDialSample.main(new String[0]));
      JDialSample sample = Gui.showing(JDialSample.class);
      JList<?> list = Gui.find(sample, JList.class, c -> true);
      JTextArea text = Gui.find(sample, JTextArea.class, c -> true);
      Async.until(() -> list.getSelectedIndex() == 0, "the phonebook");

      Gui.click(sample, "Connect");
      Async.until(() -> text.getText().contains("adl-sample: state[28] --> Connected"), "the phonebook");
      Gui.click(sample, "Hang up");
      Async.until(() -> text.getText().contains("adl-sample: state[29] --> Disconnected"), "the phonebook");
   }
}
