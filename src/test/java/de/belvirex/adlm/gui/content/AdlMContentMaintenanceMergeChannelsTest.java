/*
 * Writes a one-row channel "pegel" for the sample station and refreshes the channel cache so the
 * screen can offer it. The test picks pegel as the old channel in field 0 and level as the new one
 * in field 5, and waits until fields 2 and 7 show their counts of 1 and 3. It then runs the merge
 * and checks that pegel is gone and level holds the moved row.
 */
package de.belvirex.adlm.gui.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.belvirex.adlm.Async;
import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.StandardDataObject;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.mssql.H2Db;
import de.belvirex.adlm.mssql.SqlConnection;
import de.belvirex.adlm.mssql.SqlWriter;
import de.belvirex.adlm.mssql.TableChannelsCache;
import de.belvirex.adlm.mssql.TableMeasurements;

import java.util.List;

import org.junit.jupiter.api.Test;

class AdlMContentMaintenanceMergeChannelsTest
{
   @Test
   void movesTheOldChannelsMeasurementsIntoTheNewOneAndRemovesTheOld() throws Exception
   {
      H2Db.setUp();
      H2Db.storeSamples();
      StandardDataObject old = new StandardDataObject(new String[] {"pegel"}, new String[] {"cm"}, new int[] {2}, new int[] {32});
      // The single row of pegel is dated before the sample rows, so after the merge it becomes
      // level's first timestamp.
      old.addMeasurement(1704060000000L, new double[] {9.5});
      ConnectionInfo conInf = new ConnectionInfo();
      conInf.setConnectionInfo(H2Db.STATION, "m");
      new SqlWriter(SqlWriter.getSystemDatabase()).writeObject(old, conInf);
      // Without this refresh, getID could not find the newly written channel.
      TableChannelsCache.updateCache();

      AdlMContentMaintenanceMergeChannels screen = new AdlMContentMaintenanceMergeChannels(null);
      List<AdlMDataField> fields = screen.getDataFields();
      Dialogs.pick(fields.get(0), "" + TableChannelsCache.getID(H2Db.STATION, "pegel"));
      Dialogs.pick(fields.get(5), "" + TableChannelsCache.getID(H2Db.STATION, "level"));
      Async.until(() -> "1".equals(fields.get(2).getData()) && "3".equals(fields.get(7).getData()), "both channels' figures");

      Dialogs.run(() -> screen.executeAction(0));
      Async.until(() -> TableChannelsCache.getID(H2Db.STATION, "pegel") < 0, "the old channel removed");
      Async.until(() -> "0".equals(fields.get(2).getData()), "the old channel's row shows it empty");
      String strLevel = "" + TableChannelsCache.getID(H2Db.STATION, "level");
      SqlConnection con = new SqlConnection();
      // Level now has 3 + 1 = 4 rows, counted over the whole long range.
      assertEquals(4, TableMeasurements.doCount(TableMeasurements.prepareCount(con, strLevel), Long.MIN_VALUE, Long.MAX_VALUE));
      assertEquals(1704060000000L, TableMeasurements.getFirstTimestampChannel(con, strLevel));
      con.close();
   }
}
