/*
 * Drives the phonebook dialog the way a user would, on one entry and in a fixed order: create it
 * through ModemEntryDialog, change its number, rename it, connect, hang up and delete it. Each
 * step clicks a button by its label, answers any option pane with Gui.answer, then polls with
 * Async.until until the list, the status area or the dialog's jd object shows the result, since
 * these change after the click returns.
 */
package de.belvirex.adlm.gui.content.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.belvirex.adlm.Async;
import de.belvirex.adlm.Gui;
import de.belvirex.adlm.WorkDir;

import java.awt.Frame;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class RasDialogTest
{
   @Test
   void phonebookJobsThroughTheDialog() throws Exception
   {
      WorkDir.reset();
      // The dialog is built on the event thread and its reference is not kept, so the test finds
      // its list and status area with Gui.showing and reaches the dialog as the list's window
      // ancestor.
      SwingUtilities.invokeLater(() -> new RasDialog((Frame) null));
      JList<?> list = Gui.showing(JList.class);
      JTextArea status = Gui.showing(JTextArea.class);
      RasDialog dialog = (RasDialog) SwingUtilities.getWindowAncestor(list);

      Gui.click(dialog, "Modemverbindung anlegen");
      ModemEntryDialog form = Gui.showing(ModemEntryDialog.class);
      SwingUtilities.invokeAndWait(() -> {
         form.newModemEntryName.setText("adl-home");
         form.phoneField.setText("0301");
      });
      Gui.click(form, "OK");
      Async.until(() -> "adl-home".equals(first(list)), "the phonebook");

      Gui.click(dialog, "Verbindung bearbeiten");
      Gui.answer("0309", JOptionPane.OK_OPTION);
      Async.until(() -> "0309".equals(dialog.jd.getEntryProperties("adl-home").getLocalPhoneNumber()), "the phonebook");

      Gui.click(dialog, "Verbindung umbenennen");
      Gui.answer("adl-2", JOptionPane.OK_OPTION);
      Async.until(() -> "adl-2".equals(first(list)), "the phonebook");

      Gui.click(dialog, "Verbinden");
      Async.until(() -> status.getText().contains("adl-2: state[28] --> Connected"), "the phonebook");
      assertArrayEquals(new String[] {"adl-2"}, dialog.jd.getActiveConns());
      Gui.click(dialog, "Auflegen");
      Async.until(() -> status.getText().contains("adl-2: state[29] --> Disconnected"), "the phonebook");

      Gui.click(dialog, "Verbindung l\u00f6schen");
      Gui.answer(null, JOptionPane.YES_OPTION);
      Async.until(() -> list.getModel().getSize() == 0, "the phonebook");
      assertEquals(0, dialog.jd.getEntries().length);
   }

   /** The first name in the list, read on the event thread that refills it. */
   private static Object first(JList<?> list) throws Exception
   {
      Object[] first = new Object[1];
      // The one-element array carries the value out of the lambda; an empty model yields null,
      // which the waits above treat as not done yet.
      SwingUtilities.invokeAndWait(() -> first[0] = list.getModel().getSize() > 0 ? list.getModel().getElementAt(0) : null);
      return first[0];
   }
}
