/*
 * Drives the info and exit menu items through Gui's dialog answering. Each answer is set up before
 * the click, because a JOptionPane dialog opened from doClick on the event thread holds up edt
 * until it is closed. The info text must name the company and the version, and cancelling the exit
 * question must keep the frame.
 */
package de.belvirex.adlm.gui;

import static de.belvirex.adlm.gui.Gui.answer;
import static de.belvirex.adlm.gui.Gui.edt;
import static de.belvirex.adlm.gui.Gui.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.Version;

import java.util.concurrent.CompletableFuture;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

class VersionInfoTest
{
   @Test
   void infoShowsLicenceAndExitAsksFirst() throws Exception
   {
      Gui.start();
      JMenuBar bar = AdlMMainFrame.myAdlMMainFrame.getJMenuBar();

      // Menu 5, item 0 opens the info dialog. Its message is checked for the company, the version
      // number and the version string.
      CompletableFuture<String> info = answer("OK");
      edt(bar.getMenu(5).getItem(0)::doClick);
      String text = message(info);
      // replaceAll removes everything from " (" onward, so only the part before any bracket has to
      // appear.
      assertTrue(text.contains(Version.getCompany()) && text.contains(Version.getVersionNumber())
            && text.contains(Version.getVersionString().replaceAll(" \\(.*", "")), text);

      CompletableFuture<String> exit = answer(JOptionPane.CANCEL_OPTION);
      edt(bar.getMenu(0).getItem(0)::doClick);
      assertEquals(AdlmDictionary.translate("really_exit_program"), message(exit));
      // After cancel the frame is still displayable, so the program was not closed.
      assertTrue(AdlMMainFrame.myAdlMMainFrame.isDisplayable(), "cancel keeps the program");
   }
}
