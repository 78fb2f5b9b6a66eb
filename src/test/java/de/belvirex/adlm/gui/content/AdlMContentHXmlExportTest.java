/*
 * Builds a location and a connection through menus 1 and 2, gives the connection two channels and
 * selects its HXML export node in the tree. It then fills the header fields and one channel row,
 * and checks the connections file that the apply writes. A non-numeric minimum is refused first
 * and accepted once corrected. Field numbers passed to type and choose are indexes into
 * hx.getDataFields().
 */
package de.belvirex.adlm.gui.content;

import static de.belvirex.adlm.gui.Gui.applyRefused;
import static de.belvirex.adlm.gui.Gui.channels;
import static de.belvirex.adlm.gui.Gui.choose;
import static de.belvirex.adlm.gui.Gui.click;
import static de.belvirex.adlm.gui.Gui.edt;
import static de.belvirex.adlm.gui.Gui.menu;
import static de.belvirex.adlm.gui.Gui.saved;
import static de.belvirex.adlm.gui.Gui.select;
import static de.belvirex.adlm.gui.Gui.shown;
import static de.belvirex.adlm.gui.Gui.text;
import static de.belvirex.adlm.gui.Gui.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.Async;
import de.belvirex.adlm.gui.Gui;
import de.belvirex.adlm.gui.content.data.AdlMHXmlChannels;
import de.belvirex.adlm.gui.tree.AdlMTEHXmlExport;
import de.belvirex.adlm.xml.HXMLEncoder;
import de.belvirex.adlm.xml.XMLNode;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class AdlMContentHXmlExportTest
{
   @Test
   void headerAndChannelsAreSavedToTheConnectionsFile() throws Exception
   {
      Gui.start();
      menu(1, 0);
      // The names of the new location and connection are read from field 0 of the screen each menu
      // shows, because select walks the tree by those names.
      String location = text(shown(), 0);
      menu(2, 0);
      String connection = text(shown(), 0);
      channels(connection, "T1", "T2");
      AdlMContentHXmlExport hx = (AdlMContentHXmlExport) select(location, connection, AdlMTEHXmlExport.class);

      type(hx, 0, "ADLM");
      type(hx, 3, "Pegel");
      // The second entry of field 4 is the one saved as the Location geoSystem attribute
      // Gauß-Krüger.
      choose(hx, 4, 1);
      // the time zone's label shows the change as soon as the choice is made
      String[] label = new String[1];
      // Selecting and reading the label happen in one event-thread task, so no other queued event
      // runs in between.
      edt(() -> {
         ((JComboBox<?>) hx.getDataFields().get(8).getDataFields().getFirst()).setSelectedIndex(1);
         label[0] = hx.getDataFields().get(8).getLabel().getText();
      });
      assertTrue(label[0].endsWith(" *"), label[0]);
      type(hx, 9, "settings");
      AdlMHXmlChannels channels = hx.dfChannels;
      JComboBox<?> channel = (JComboBox<?>) channels.getDataFields().get(0);
      // The channel combo fills asynchronously, so the test polls until it holds at least three
      // items.
      Async.until(() -> channel.getItemCount() >= 3, "the channels");
      // Index 0 is chosen, the button at field 1 adds it to the list, and row 0 is then selected.
      // Fields 11, 13 and 14 then edit the row that is saved as the Channel with Id T1.
      edt(() -> {
         channel.setSelectedIndex(0);
         ((JButton) channels.getDataFields().get(1)).doClick();
         channels.getJListChannels().setSelectedIndex(0);
      });
      type(hx, 11, "Temp.10min");
      type(hx, 13, "tief");
      // "tief" is not a number, so the apply must be refused; fields 13 and 14 then get -5 and 40,
      // which are saved as Min and Max.
      applyRefused(hx);
      type(hx, 13, "-5");
      type(hx, 14, "40");
      click(hx, "button_apply");

      // The connections file is named after the connection, with spaces replaced by underscores.
      XMLNode saved = saved(connection.replace(' ', '_'));
      XMLNode header = saved.get("Header");
      assertEquals("ADLM", header.getAttr("sender"));
      assertEquals("Pegel", header.get("Description").getInnerText());
      assertEquals("Gau\u00df-Kr\u00fcger", header.get("Location").getAttr("geoSystem"));
      assertEquals(HXMLEncoder.strOptionLocalTime, header.get("TimeZone").getInnerText());
      assertEquals("settings", header.get("ExportDir").getInnerText());
      XMLNode t1 = saved.get("Value").get("Channel");
      assertEquals("T1", t1.getAttr("Id"));
      assertEquals("Temp.10min", t1.getAttr("Name"));
      assertEquals(-5.0, t1.getDoubleAttr("Min"));
      assertEquals(40.0, t1.getDoubleAttr("Max"));
   }
}
