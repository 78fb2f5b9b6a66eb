package de.belvirex.adlm.gui.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.Async;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.mssql.H2Db;
import de.belvirex.adlm.mssql.SqlConnection;

import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class AdlMContentMaintenanceDeleteIntervalTest
{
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
   void deletesTheMeasurementsOfAllChannelsBeforeTheChosenTime() throws Exception
   {
      H2Db.setUp();
      H2Db.storeSamples();
      AdlMContentMaintenanceDeleteInterval screen = new AdlMContentMaintenanceDeleteInterval(null);
      List<AdlMDataField> fields = screen.getDataFields();
      fields.get(0).setData("1");
      fields.get(0).applyChanges();
      fields.get(2).setData("1704067260000");
      fields.get(2).applyChanges();
      Dialogs.run(() -> screen.executeAction(0));
      Async.until(() -> count("unixtime < 1704067260000") == 0, "the earlier rows deleted");
      assertTrue(count("1=1") == 5, "the rows from 00:01 on stay");
   }
}
