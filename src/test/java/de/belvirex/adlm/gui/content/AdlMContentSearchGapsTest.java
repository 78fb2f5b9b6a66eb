/*
 * Shows the gap-search screen in a real frame, picks the level channel and a one-hour interval,
 * runs action 1, and checks the gap labels and the border title. It repeats the search for a
 * channel with a 0.5 s time factor. It then points the database setting at a missing database and
 * expects the "database error" dialog.
 */
package de.belvirex.adlm.gui.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.Async;
import de.belvirex.adlm.Gui;
import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.StandardDataObject;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.mssql.H2Db;
import de.belvirex.adlm.mssql.SqlWriter;
import de.belvirex.adlm.mssql.TableChannelsCache;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;

class AdlMContentSearchGapsTest
{
   @Test
   void listsTheGapsOfTheChosenChannelInTheInterval() throws Exception
   {
      XMLNode xCon = H2Db.setUp();
      H2Db.storeSamples();
      // English is set so that the expected texts and the border title match.
      AdlMMainFrame.currentLanguage = "english";
      AdlMContentSearchGaps screen = new AdlMContentSearchGaps(xCon);
      // A visible frame is needed because the search depends on the screen having focus and
      // layout.
      JFrame frame = new JFrame();
      SwingUtilities.invokeAndWait(() -> {
         frame.add(screen);
         frame.setSize(900, 700);
         frame.setVisible(true);
      });
      Dialogs.pick(screen.cChannel, "" + TableChannelsCache.getID(H2Db.STATION, "level"));
      // Start and end are set directly on cTime's XML nodes, giving 00:00 to 01:00 UTC on
      // 01.01.2024.
      screen.cTime.xStartTime.setInnerText("1704067200000");
      screen.cTime.xEndTime.setInnerText("1704070800000");
      // the screen has its focus, and the layout that focus and the picks queued is done before the search
      Async.until(() -> frame.getFocusOwner() != null, "the screen focused");
      // Two empty tasks flush the event queue twice, so events queued by the first flush also run
      // before the search.
      SwingUtilities.invokeAndWait(() -> {});
      SwingUtilities.invokeAndWait(() -> {});
      Dialogs.run(() -> screen.executeAction(1));
      List<String> texts = new ArrayList<>();
      Gui.labels(screen.cGapList, texts);
      // the UDBF time factor of 1 s is the sample interval: rows at 0, 60 and 180 s leave 59 and 119 out
      assertEquals(List.of("01.01.2024 00:00:00 - 01.01.2024 00:01:00", "59 values missing",
         "01.01.2024 00:01:00 - 01.01.2024 00:03:00", "119 values missing"), texts);
      String strTitle = ((TitledBorder) screen.cGapList.getBorder()).getTitle();
      assertTrue(strTitle.endsWith(" - 2 gaps found"), strTitle);
      // The test polls until the first gap has a width, which shows the results were laid out on
      // the shown screen.
      Async.until(() -> screen.cGapList.getComponent(0).getWidth() > 0, "the gaps laid out on the shown screen");

      // a time factor of 0.5 s: only the step from 1 s to 2.5 s is a gap
      StandardDataObject fast = new StandardDataObject(new String[] {"fast"}, new String[] {"V"}, new int[] {2}, new int[] {32});
      fast.putProperty("dActTimeToSecondFactor", "0.5");
      // With a 0.5 s factor, the 500 ms steps from 0 to 1000 are regular. The 1500 ms step to 2500
      // spans 3 intervals, so 1500 / 500 - 1 = 2 values are missing.
      for (long lTime : new long[] {0, 500, 1000, 2500})
         fast.addMeasurement(1704067200000L + lTime, new double[] {1});
      ConnectionInfo conInf = new ConnectionInfo();
      conInf.setConnectionInfo(H2Db.STATION, "m");
      new SqlWriter(SqlWriter.getSystemDatabase()).writeObject(fast, conInf);
      TableChannelsCache.updateCache();
      Dialogs.pick(screen.cChannel, "" + TableChannelsCache.getID(H2Db.STATION, "fast"));
      Dialogs.run(() -> screen.executeAction(1));
      texts.clear();
      Gui.labels(screen.cGapList, texts);
      assertEquals(List.of("01.01.2024 00:00:01 - 01.01.2024 00:00:02", "2 values missing"), texts);

      // the database setting names a database that is not there
      XML.load("projects").get("system").get("database").get("object_writer").get("url")
         .setInnerText(H2Db.URL.replace("adlmx;", "missing;IFEXISTS=TRUE;"));
      // Replacing "adlmx;" with "missing;IFEXISTS=TRUE;" makes H2 refuse to create the database,
      // so the search fails. run returns the text of the dialog it answered.
      assertEquals("database error", Dialogs.run(() -> screen.executeAction(1)));
      SwingUtilities.invokeAndWait(frame::dispose);
   }
}
