/*
 * Tests the delete-channel maintenance screen against the H2 sample database. The first test
 * deletes only the rows strictly between two times and keeps the channel, then deletes again with
 * field 5 set to 0 and sees the channel dropped. The second test holds every measurement row in
 * another session: one delete must fail, be reported and re-enable the buttons, and a later delete
 * must finish on the channel it started with even though another channel is picked meanwhile. The
 * static helpers lock and settle are also used by the delete-interval test.
 */
package de.belvirex.adlm.gui.content;

import static de.belvirex.adlm.gui.Gui.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.Async;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.mssql.H2Db;
import de.belvirex.adlm.mssql.SqlConnection;
import de.belvirex.adlm.mssql.TableChannelsCache;

import java.awt.Component;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class AdlMContentMaintenanceDeleteChannelTest
{
   @Test
   void showsTheChannelDeletesBetweenAndKeepsItThenDeletesAllAndDropsIt() throws Exception
   {
      H2Db.setUp();
      H2Db.storeSamples();
      // Channel IDs are kept as strings because the fields' getData and setData work with strings.
      String strLevel = "" + TableChannelsCache.getID(H2Db.STATION, "level");
      AdlMContentMaintenanceDeleteChannel screen = new AdlMContentMaintenanceDeleteChannel(null);
      List<AdlMDataField> fields = screen.getDataFields();
      // a channel given while no location is chosen stays chosen once its location's list is filled
      String strWind = "" + TableChannelsCache.getID(H2Db.STATION, "wind");
      JComboBox<?> location = (JComboBox<?>) fields.get(0).getDataFields().get(0);
      // The check runs ten times because the refill is asynchronous, and a lost selection may show
      // only in some rounds.
      for (int s = 0; s < 10; s++)
      {
         edt(() -> location.setSelectedItem(""));
         edt(() -> fields.get(0).setData(strWind));
         Dialogs.settle(AdlMContentMaintenanceDeleteChannel.class);
         assertEquals(strWind, fields.get(0).getData());
      }
      // After level is picked, fields 1 to 4 show its ID, its 3 rows, and its first and last
      // times, 00:00 and 00:03 UTC on 01.01.2024.
      Dialogs.pick(fields.get(0), strLevel);
      assertEquals(List.of(strLevel, "3", "1704067200000", "1704067380000"),
         List.of(fields.get(1).getData(), fields.get(2).getData(), fields.get(3).getData(), fields.get(4).getData()));

      // Each setData is followed by applyChanges so the value reaches the screen before
      // executeAction reads it.
      fields.get(5).setData("3");
      fields.get(5).applyChanges();
      fields.get(6).setData("1704067200000");
      fields.get(7).setData("1704067380000");
      fields.get(6).applyChanges();
      fields.get(7).applyChanges();
      Dialogs.run(() -> screen.executeAction(0));
      // The delete ends by refilling the channel field; the user waits for that and picks again.
      Dialogs.settle(AdlMContentMaintenanceDeleteChannel.class);
      Dialogs.pick(fields.get(0), strLevel);
      // With 00:00 and 00:03 as exclusive bounds, only the 00:01 row goes: 3 rows become 2, and
      // the unchanged ID shows the channel is kept.
      assertEquals("2", fields.get(2).getData(), "only 00:01 lies strictly between");
      assertEquals(Integer.parseInt(strLevel), TableChannelsCache.getID(H2Db.STATION, "level"));

      // With field 5 at 0 the delete drops the channel itself. It finishes asynchronously, so the
      // test polls until getID returns a negative value.
      fields.get(5).setData("0");
      fields.get(5).applyChanges();
      Dialogs.run(() -> screen.executeAction(0));
      Async.until(() -> TableChannelsCache.getID(H2Db.STATION, "level") < 0, "the channel dropped");
   }

   /** Another session holds every measurement row; a delete waits ms for them. */
   static void lock(SqlConnection lock, int ms) throws Exception
   {
      // Sets H2's default lock timeout to ms, then a no-op UPDATE takes a lock on every
      // measurement row inside the open transaction. A delete from another session therefore waits
      // at most that long.
      lock.executeUpdate("SET DEFAULT_LOCK_TIMEOUT " + ms);
      lock.executeUpdate("UPDATE measurements SET data = data");
   }

   /** Waits for the threads of the screen class, answering the dialogs they open. */
   static String settle(Class<?> screen) throws Exception
   {
      // The wait runs inside Dialogs.run so dialogs opened by the screen's threads get answered;
      // it returns the last dialog message, or null if none was shown. The InterruptedException is
      // wrapped because a Runnable cannot throw it.
      return Dialogs.run(() -> {
         try
         {
            Dialogs.settle(screen);
         }
         catch (InterruptedException ex)
         {
            throw new IllegalStateException(ex);
         }
      });
   }

   @Test
   void reportsAFailedDeleteAndDeletesTheChannelItStartedWithWhenAnotherIsPickedMeanwhile() throws Exception
   {
      H2Db.setUp();
      H2Db.storeSamples();
      SqlConnection lock = new SqlConnection();
      // With autocommit off, the row locks of the UPDATE stay held until rollback.
      lock.setAutoCommit(false);
      AdlMContentMaintenanceDeleteChannel screen = new AdlMContentMaintenanceDeleteChannel(null);
      List<AdlMDataField> fields = screen.getDataFields();
      Dialogs.pick(fields.get(0), "" + TableChannelsCache.getID(H2Db.STATION, "level"));
      // A 200 ms timeout makes the first delete fail quickly, so the test expects a reported
      // message and every action button enabled again.
      lock(lock, 200);
      Dialogs.run(() -> screen.executeAction(0));
      assertNotNull(settle(AdlMContentMaintenanceDeleteChannel.class), "the failed delete is reported");
      for (Component button : screen.pActions.getComponents())
         assertTrue(button.isEnabled(), "the delete button is back");

      // The rollback frees the rows, and the 60000 ms relock makes the second delete wait while
      // wind is picked. After the next rollback the delete goes ahead with level, the channel it
      // started with.
      lock.rollback();
      lock(lock, 60000);
      Dialogs.run(() -> screen.executeAction(0));
      Dialogs.pick(fields.get(0), "" + TableChannelsCache.getID(H2Db.STATION, "wind"));
      lock.rollback();
      lock.close();
      settle(AdlMContentMaintenanceDeleteChannel.class);
      assertTrue(TableChannelsCache.getID(H2Db.STATION, "level") < 0, "level emptied and dropped");
      assertTrue(TableChannelsCache.getID(H2Db.STATION, "wind") > 0, "wind kept");
   }
}
