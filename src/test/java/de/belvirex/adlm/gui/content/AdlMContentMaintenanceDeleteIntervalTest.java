/*
 * Tests the delete-interval screen on the H2 sample data. The first test deletes the rows of all
 * channels after a chosen time and checks that the station's last timestamp becomes that time. The
 * second test blocks the delete with rows held by another session, and expects a reported failure,
 * enabled buttons and an unchanged row count. The lock and settle helpers come from the
 * delete-channel test.
 */
package de.belvirex.adlm.gui.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.mssql.H2Db;
import de.belvirex.adlm.mssql.SqlConnection;
import de.belvirex.adlm.mssql.TableMeasurements;

import java.awt.Component;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AdlMContentMaintenanceDeleteIntervalTest
{
   /**
    * Counts the measurement rows matching the given WHERE text on a fresh connection, which is
    * closed before returning.
    */
   static int count(String strWhere) throws Exception
   {
      SqlConnection con = new SqlConnection();
      ResultSet rs = con.executeQuery("SELECT COUNT(*) FROM measurements WHERE " + strWhere);
      rs.next();
      int result = rs.getInt(1);
      con.close();
      return result;
   }

   @Test
   void deletesTheMeasurementsOfAllChannelsAfterTheChosenTimeAndTheOverviewShowsAKeptTime() throws Exception
   {
      H2Db.setUp();
      H2Db.storeSamples();
      AdlMContentMaintenanceDeleteInterval screen = new AdlMContentMaintenanceDeleteInterval(null);
      List<AdlMDataField> fields = screen.getDataFields();
      // 1704067260000 is 00:01 UTC on 01.01.2024; after the delete, 6 rows up to that time remain
      // across all channels.
      fields.get(1).setData("1704067260000");
      fields.get(1).applyChanges();
      Dialogs.run(() -> screen.executeAction(0));
      Dialogs.settle(AdlMContentMaintenanceDeleteInterval.class);
      assertEquals(0, count("unixtime > 1704067260000"), "the later rows deleted");
      assertEquals(6, count("1=1"), "the rows up to 00:01 stay");
      SqlConnection con = new SqlConnection();
      // getLastTimestamps maps each station to its newest time, which after the delete is 00:01.
      assertEquals(Map.of(H2Db.STATION, 1704067260000L), TableMeasurements.getLastTimestamps(con));
      con.close();
   }

   @Test
   void reportsADeleteThatFailsOnRowsAnotherSessionHoldsAndEnablesTheButtonAgain() throws Exception
   {
      H2Db.setUp();
      H2Db.storeSamples();
      AdlMContentMaintenanceDeleteInterval screen = new AdlMContentMaintenanceDeleteInterval(null);
      // A time of 0 would make every row a target, so the unchanged count proves that nothing was
      // deleted.
      screen.getDataFields().get(1).setData("0");
      screen.getDataFields().get(1).applyChanges();
      int iRows = count("1=1");
      SqlConnection lock = new SqlConnection();
      lock.setAutoCommit(false);
      AdlMContentMaintenanceDeleteChannelTest.lock(lock, 200);
      Dialogs.run(() -> screen.executeAction(0));
      String strMessage = AdlMContentMaintenanceDeleteChannelTest.settle(AdlMContentMaintenanceDeleteInterval.class);
      // The rollback comes only after settle, so the lock is held for the whole attempt, including
      // the reported failure.
      lock.rollback();
      lock.close();
      assertNotNull(strMessage, "the failed delete is reported");
      for (Component button : screen.pActions.getComponents())
         assertTrue(button.isEnabled(), "the delete button is back");
      assertEquals(iRows, count("1=1"), "nothing deleted");
   }
}
