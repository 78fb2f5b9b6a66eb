/*
 * Drives the export-map screen through the Gui helpers the way a user would, then checks the
 * projects XML that the apply writes. The test picks a start date in a spinner dialog and builds a
 * channel mapping with the add, down, up and sub buttons. It then types the name and the write
 * directory, applies, and finally deletes the map through the menu after confirming the dialog.
 * All Swing work goes through edt, both here and in press, so component state is only touched on
 * the event thread.
 */
package de.belvirex.adlm.gui.content;

import static de.belvirex.adlm.gui.Gui.answer;
import static de.belvirex.adlm.gui.Gui.channels;
import static de.belvirex.adlm.gui.Gui.click;
import static de.belvirex.adlm.gui.Gui.edt;
import static de.belvirex.adlm.gui.Gui.menu;
import static de.belvirex.adlm.gui.Gui.message;
import static de.belvirex.adlm.gui.Gui.saved;
import static de.belvirex.adlm.gui.Gui.shown;
import static de.belvirex.adlm.gui.Gui.type;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.belvirex.adlm.Async;
import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.Gui;
import de.belvirex.adlm.gui.content.data.AdlMChannelList;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.gui.content.data.DateButton;
import de.belvirex.adlm.xml.XMLNode;

import java.text.SimpleDateFormat;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

class AdlMContentExportMapTest
{
   /**
    * Selects a list row first when selected is zero or more; -1 keeps the current selection. It
    * then clicks every JButton among the list's fields whose action command equals command. Both
    * steps run in one event-thread task, so the click sees the new selection.
    */
   static void press(AdlMChannelList list, String command, int selected) throws Exception
   {
      edt(() -> {
         if (selected >= 0)
            list.getJListChannels().setSelectedIndex(selected);
         list.getDataFields().stream().filter(c -> c instanceof javax.swing.JButton
               && command.equals(((javax.swing.JButton) c).getActionCommand()))
               .forEach(c -> ((javax.swing.JButton) c).doClick());
      });
   }

   @Test
   void exportMappingKeepsNameIntervalAndChannelOrder() throws Exception
   {
      Gui.start();
      channels("Kessel", "T1", "T2", "T3");
      menu(3, 0);
      AdlMContentExportMap map = (AdlMContentExportMap) shown();

      AdlMDataField startTime = map.getDataFields().get(1);
      DateButton start = (DateButton) startTime.getDataFields().get(3);
      // The answer is set up before the DateButton click opens its dialog. It sets the spinner to
      // 365 days of 86400000 ms after the epoch and confirms with OK.
      CompletableFuture<String> picked = answer(JOptionPane.OK_OPTION,
            pane -> ((JSpinner) pane.getMessage()).setValue(new java.util.Date(86400000L * 365)));
      edt(start::doClick);
      message(picked);
      // focusLost is called directly on the field before the assertion reads the start time from
      // map.cTime.
      edt(() -> startTime.focusLost(null));
      assertEquals("01.01.1971", new SimpleDateFormat("dd.MM.yyyy").format(map.cTime.getStartTime()));

      AdlMChannelList list = map.cMapping;
      JComboBox<?> location = (JComboBox<?>) list.getDataFields().get(0);
      JComboBox<?> channel = (JComboBox<?>) list.getDataFields().get(1);
      // a mapped channel that no longer exists is dropped
      edt(() -> list.setData("9"));
      assertEquals("", list.getData());
      edt(() -> location.setSelectedItem("Kessel"));
      // The channel combo is filled asynchronously after the location changes, so the test polls
      // until it holds at least four items before selecting one.
      Async.until(() -> channel.getItemCount() >= 4, "the channels of Kessel");
      edt(() -> channel.setSelectedIndex(0));
      // With index 0 chosen, a single add gives the mapping "1, 2, 3".
      press(list, "add", -1);
      assertEquals("1, 2, 3", list.getData());
      // Trace from "1, 2, 3": down on row 0 gives "2, 1, 3", up on row 2 gives "2, 3, 1", and sub
      // on row 0 removes the 2, leaving "3, 1".
      press(list, "down", 0);
      press(list, "up", 2);
      press(list, "sub", 0);
      assertEquals("3, 1", list.getData());

      // Fields 3 and 6 are the ones saved as exportmap_name and data_writer/write_dir.
      type(map, 3, "Kessel Export");
      type(map, 6, "settings");
      click(map, "button_apply");
      XMLNode saved = saved("projects").get("export").get("exportmap");
      assertEquals("Kessel Export", saved.get("exportmap_name").getInnerText());
      assertEquals("3, 1", saved.get("mapping").getInnerText());
      assertEquals("settings", saved.get("data_writer").get("write_dir").getInnerText());

      // YES is queued before menu(3, 1) opens the delete confirmation. message returns that
      // dialog's text, and after the delete the export node has no child nodes left.
      CompletableFuture<String> asked = answer(JOptionPane.YES_OPTION);
      menu(3, 1);
      assertEquals(AdlmDictionary.translate("really_delete_exportmap"), message(asked));
      assertEquals(0, saved("projects").get("export").sizeNodes());
   }
}
