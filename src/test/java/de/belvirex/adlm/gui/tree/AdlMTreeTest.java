/*
 * Exercises the tree's location, connection, data source and settings screens through one GUI,
 * checking each change in the saved projects file. The static Gui helpers type into or choose in a
 * screen's fields by index and apply. They also register the answer for a confirm dialog before
 * the click that opens it. All tests share the started GUI and its saved state, so each test makes
 * its own location with menu(1, 0) and reads the generated name rather than assuming one.
 */
package de.belvirex.adlm.gui.tree;

import static de.belvirex.adlm.gui.Gui.answer;
import static de.belvirex.adlm.gui.Gui.applyRefused;
import static de.belvirex.adlm.gui.Gui.choose;
import static de.belvirex.adlm.gui.Gui.click;
import static de.belvirex.adlm.gui.Gui.edt;
import static de.belvirex.adlm.gui.Gui.menu;
import static de.belvirex.adlm.gui.Gui.message;
import static de.belvirex.adlm.gui.Gui.saved;
import static de.belvirex.adlm.gui.Gui.select;
import static de.belvirex.adlm.gui.Gui.shown;
import static de.belvirex.adlm.gui.Gui.text;
import static de.belvirex.adlm.gui.Gui.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.Gui;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.xml.XMLNode;

import java.util.concurrent.CompletableFuture;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The location, connection, data source and settings screens as the tree shows them. */
class AdlMTreeTest
{
   /**
    * Runs once for the class, so every test sees the locations and settings left by the tests
    * before it.
    */
   @BeforeAll
   static void start() throws Exception
   {
      Gui.start();
   }

   /**
    * Scans the import nodes of the saved project for the first location with that name and returns
    * null if none matches, which the tests use to prove a deletion or a refused rename.
    */
   static XMLNode savedLocation(String name) throws Exception
   {
      for (XMLNode x : saved("projects").get("import"))
         if (name.equals(x.get("location_name").getInnerText()))
            return x;
      return null;
   }

   @Test
   void locationsAreCreatedRenamedCheckedAndDeleted() throws Exception
   {
      menu(1, 0);
      // The second location made here gets the name Standort 2, and the assertion below confirms
      // it is saved at once.
      menu(1, 0);
      AdlMContent second = shown();
      assertNotNull(savedLocation("Standort 2"), "the menu saves the new location");

      type(second, 0, "Standort 1");
      // A name already in use is refused, and so is 2Halle below; the saved location keeps its old
      // name throughout.
      applyRefused(second);
      type(second, 0, "2Halle");
      applyRefused(second);
      assertNotNull(savedLocation("Standort 2"));

      type(second, 0, "Halle Nord");
      type(second, 1, "am Tor");
      click(second, "button_apply");
      assertEquals("am Tor", savedLocation("Halle Nord").get("location_info").getInnerText());

      select("Standort 1");
      // The answer is registered before the menu opens the confirm dialog; message then gives the
      // text that dialog showed.
      CompletableFuture<String> asked = answer(JOptionPane.YES_OPTION);
      menu(1, 1);
      assertEquals(AdlmDictionary.translate("really_delete_location"), message(asked));
      assertNull(savedLocation("Standort 1"));
      assertNotNull(savedLocation("Halle Nord"));
   }

   @Test
   void connectionsAreCreatedNamedScheduledAndDeleted() throws Exception
   {
      menu(1, 0);
      String location = text(shown(), 0);
      menu(2, 0);
      String first = text(shown(), 0);
      menu(2, 0);
      AdlMContent con = shown();
      // The second connection of the location is named after the location with the suffix 2.
      assertEquals(location + " 2", text(con, 0));

      type(con, 0, first);
      applyRefused(con);
      type(con, 0, "Pumpe/1");
      applyRefused(con);

      type(con, 0, "Pumpe 1");
      choose(con, 1, 1);
      AdlMDataField interval = con.getDataFields().get(3);
      // The interval field holds a number field and a unit box: 2 with unit index 2 is saved as
      // 7200000 ms, which is 2 × 3600000, so that index stands for hours.
      edt(() -> {
         ((JTextField) interval.getDataFields().getFirst()).setText("2");
         ((JComboBox<?>) interval.getDataFields().getLast()).setSelectedIndex(2);
      });
      // Field 2 takes the hour of the next run: 6 is saved as a time in ms that formats as 06 in
      // the default time zone.
      type(con, 2, "6");
      choose(con, 4, 2);
      click(con, "button_apply");
      XMLNode saved = savedLocation(location).get("connections");
      assertEquals(2, saved.sizeNodes());
      java.util.ListIterator<XMLNode> it = saved.iterateNodes();
      // The first node is the connection made by menu(2, 0) above, and the second is the renamed
      // one.
      it.next();
      XMLNode pumpe = it.next();
      assertEquals("Pumpe 1", pumpe.get("connection_name").getInnerText());
      assertEquals("1", pumpe.get("automatic_connection").getInnerText());
      assertEquals("7200000", pumpe.get("execution_interval").getInnerText());
      assertEquals("2", pumpe.get("automatic_conversion").getInnerText());
      assertEquals("06", new java.text.SimpleDateFormat("HH").format(
            Long.parseLong(pumpe.get("next_execution_time").getInnerText())));
      assertNotNull(saved("Pumpe_1"), "the rename renames the HXML settings");

      // Deleting the first connection must leave Pumpe 1 as the only one.
      select(location, first);
      CompletableFuture<String> asked = answer(JOptionPane.YES_OPTION);
      menu(2, 1);
      assertEquals(AdlmDictionary.translate("really_delete_connection"), message(asked));
      assertEquals("Pumpe 1", savedLocation(location).get("connections").get("connection").get("connection_name").getInnerText());
      assertEquals(1, savedLocation(location).get("connections").sizeNodes());
   }

   @Test
   void dataSourceIsChosenEditedAndCleared() throws Exception
   {
      menu(1, 0);
      String location = text(shown(), 0);
      menu(2, 0);
      AdlMContent source = select(location, AdlMTEDataSource.class);
      // Option 2 of the reader box is the FTP reader, which button_create adds to the connection's
      // data source.
      choose(source, 0, 2);
      click(source, "button_create");
      XMLNode reader = savedLocation(location).get("connections").get("connection").get("data_source").get("data_reader");
      assertEquals("ftp_reader", reader.get("name").getInnerText());

      type(source, 0, "");
      applyRefused(source);
      type(source, 0, "127.0.0.1");
      click(source, "button_apply");
      reader = savedLocation(location).get("connections").get("connection").get("data_source").get("data_reader");
      assertEquals("127.0.0.1", reader.get("servername").getInnerText());

      // The yes answer is queued for the confirm dialog of button_delete, which empties the data
      // source.
      answer(JOptionPane.YES_OPTION);
      click(source, "button_delete");
      assertEquals(0, savedLocation(location).get("connections").get("connection").get("data_source").sizeNodes());
   }

   @Test
   void settingsAreAppliedAndReset() throws Exception
   {
      AdlMContent db = select(AdlMTEDatabase.class);
      type(db, 1, "");
      applyRefused(db);
      type(db, 1, "jdbc:h2:mem:x");
      type(db, 2, "adlm");
      click(db, "button_apply");
      // The name bob is typed but not applied, then reset; the screen shows the applied adlm again
      // and the saved node keeps it.
      type(db, 2, "bob");
      answer(JOptionPane.YES_OPTION);
      click(db, "button_reset");
      assertEquals("adlm", text(db, 2));
      XMLNode system = saved("projects").get("system");
      assertEquals("jdbc:h2:mem:x", system.get("database").get("object_writer").get("url").getInnerText());
      assertEquals("adlm", system.get("database").get("object_writer").get("username").getInnerText());

      AdlMContent vis = select(AdlMTEVisualization.class);
      type(vis, 0, "settings/none.exe");
      applyRefused(vis);
      type(vis, 0, "settings/german.xml");
      click(vis, "button_apply");

      AdlMContent csv = select(AdlMTECsvFormat.class);
      // Choosing entry 0 of the separator box is saved as the value 0.
      choose(csv, 0, 0);
      click(csv, "button_apply");

      AdlMContent archiver = select(AdlMTEArchiver.class);
      // A non-numeric value is refused and 30 is saved.
      type(archiver, 0, "viele");
      applyRefused(archiver);
      type(archiver, 0, "30");
      click(archiver, "button_apply");

      system = saved("projects").get("system");
      assertEquals("settings/german.xml", system.get("visualization").getInnerText());
      assertEquals("0", system.get("csv_format").get("encoder").get("seperator").getInnerText());
      assertEquals("30", system.get("archiver_keep").getInnerText());
   }
}
