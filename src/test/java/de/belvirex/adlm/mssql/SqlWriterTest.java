/*
 * Stores both H2 samples for the connection Station. It then writes one more value for the channel
 * LEVEL at a time already stored, and checks through SQL that the value replaced the old row of
 * the existing channel.
 */
package de.belvirex.adlm.mssql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.StandardDataObject;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class SqlWriterTest
{
   @Test
   void aStoredTimeOfAChannelIsUpdatedInPlaceAndItsNameMatchesInAnyCase() throws Exception
   {
      H2Db.setUp();
      H2Db.storeSamples();
      int iLevel = TableChannelsCache.getID(H2Db.STATION, "level");
      StandardDataObject again = new StandardDataObject(new String[] {"LEVEL"}, new String[] {"mm"}, new int[] {2}, new int[] {32});
      again.addMeasurement(1704067200000L, new double[] {99.5});
      ConnectionInfo conInf = new ConnectionInfo();
      conInf.setConnectionInfo(H2Db.STATION, "m");
      new SqlWriter(SqlWriter.getSystemDatabase()).writeObject(again, conInf);

      SqlConnection con = new SqlConnection();
      ResultSet rs = con.executeQuery("SELECT c.id, c.unit, COUNT(*), SUM(m.data) FROM channels c, measurements m"
         + " WHERE c.id=m.channelid AND c.location='Station' AND lower(c.name)='level' GROUP BY c.id, c.unit");
      rs.next();
      assertEquals(iLevel, rs.getInt(1));
      assertEquals("mm", rs.getString(2), "the unit follows the newest file");
      // Three rows summing to 122.5 (99.5 + 11.0 + 12.0) mean the new value replaced a stored one
      // instead of adding a fourth row.
      assertEquals(3, rs.getInt(3));
      assertEquals(99.5 + 11.0 + 12.0, rs.getDouble(4), 1e-9);
      con.close();
   }
}
