/*
 * Builds the main frame from a fresh installation and checks its menus, its switch of language and
 * the trial licence. A second case reads a project file in the old layout and checks what
 * ProjectFileUpdater.update makes of it. In that result the connection sits under
 * import/location/connections and gets a default writer.
 */
package de.belvirex.adlm.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.WorkDir;
import de.belvirex.adlm.connection.Version;
import de.belvirex.adlm.xml.ProjectFileUpdater;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLDecoder;
import de.belvirex.adlm.xml.XMLNode;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AdlMMainFrameTest
{
   @Test
   void buildsFromShippedLanguageFilesAndSwitchesLanguage() throws Exception
   {
      WorkDir.reset();
      XML.create("projects", ProjectFileUpdater.create());
      SwingUtilities.invokeAndWait(AdlMMainFrame::new);

      JMenuBar menuBar = AdlMMainFrame.myAdlMMainFrame.getJMenuBar();
      // A fresh installation starts in German, so menu 0 reads "Programm".
      assertEquals(6, menuBar.getMenuCount());
      assertEquals("Programm", menuBar.getMenu(0).getText());
      assertEquals(2, menuBar.getMenu(4).getItemCount(), "Deutsch and English are offered");
      assertNotNull(AdlMMainFrame.myAdlMTree);
      assertEquals(Version.DAYS30_VALID, Version.getVersionType(), "a fresh installation runs the trial");

      // The switch runs on the event thread. The bar is fetched again afterwards rather than
      // reusing menuBar.
      SwingUtilities.invokeAndWait(() -> AdlMMainFrame.setLanguage("english"));
      assertEquals("Program", AdlMMainFrame.myAdlMMainFrame.getJMenuBar().getMenu(0).getText());
      // The title must come from the English language file.
      assertEquals(XML.load("english").get("title").getInnerText(), AdlMMainFrame.myAdlMMainFrame.getTitle());
      assertTrue(XML.load("config").get("language").getInnerText().equals("english"), "the choice is saved");
   }

   @Test
   void anOldProjectFileGetsADefaultWriterForAConnectionThatHadNone() throws Exception
   {
      WorkDir.reset();
      // In the old layout the connection sits in a project and has a data_sink object_writer but
      // no data_writer.
      Files.writeString(Paths.get("old.xml"), "<projects><project><project_name>Old</project_name><connections><connection>"
         + "<connection_name>Con</connection_name><automatic_connection>0</automatic_connection><next_execution_time>0"
         + "</next_execution_time><execution_interval>3600000</execution_interval><data_sink><object_writer><name>sql_writer"
         + "</name><tablename>t</tablename></object_writer></data_sink></connection></connections></project></projects>");
      XMLNode xRoot = new XMLDecoder().decode("old.xml");
      // update changes the decoded tree in place, and the same xRoot is read afterwards.
      ProjectFileUpdater.update(xRoot);

      XMLNode xConnection = xRoot.get("import").get("location").get("connections").get("connection");
      assertEquals("Con", xConnection.get("connection_name").getInnerText());
      // The connection that had no writer gets a file_writer.
      assertEquals("file_writer", xConnection.get("data_writer").get("name").getInnerText());
   }
}
