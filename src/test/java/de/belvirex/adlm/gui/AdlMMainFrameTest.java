package de.belvirex.adlm.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.WorkDir;
import de.belvirex.adlm.connection.Version;
import de.belvirex.adlm.xml.ProjectFileUpdater;
import de.belvirex.adlm.xml.XML;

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
      assertEquals(6, menuBar.getMenuCount());
      assertEquals("Programm", menuBar.getMenu(0).getText());
      assertEquals(2, menuBar.getMenu(4).getItemCount(), "Deutsch and English are offered");
      assertNotNull(AdlMMainFrame.myAdlMTree);
      assertEquals(Version.DAYS30_VALID, Version.getVersionType(), "a fresh installation runs the trial");

      SwingUtilities.invokeAndWait(() -> AdlMMainFrame.setLanguage("english"));
      assertEquals("Program", AdlMMainFrame.myAdlMMainFrame.getJMenuBar().getMenu(0).getText());
      assertEquals(XML.load("english").get("title").getInnerText(), AdlMMainFrame.myAdlMMainFrame.getTitle());
      assertTrue(XML.load("config").get("language").getInnerText().equals("english"), "the choice is saved");
   }
}
