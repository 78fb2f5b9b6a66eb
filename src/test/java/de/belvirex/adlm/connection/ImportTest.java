package de.belvirex.adlm.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.gui.content.AdlMContentConnection;
import de.belvirex.adlm.mssql.H2Db;
import de.belvirex.adlm.mssql.SqlConnection;
import de.belvirex.adlm.mssql.TableChannelsCache;
import de.belvirex.adlm.xml.XMLNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ImportTest
{
   @Test
   void importOnlyStoresDatAndCsvAndMovesThemToBackup() throws Exception
   {
      XMLNode xCon = H2Db.setUp();
      Path dir = H2Db.placeSamples();
      SwingUtilities.invokeAndWait(AdlMMainFrame::new);
      AdlMContentConnection[] screen = new AdlMContentConnection[1];
      SwingUtilities.invokeAndWait(() -> {
         screen[0] = new AdlMContentConnection(xCon);
         AdlMMainFrame.myAdlMMainFrame.showContent(screen[0]);
      });
      LinkedBlockingQueue<Integer> runs = new LinkedBlockingQueue<>();
      AdlMMainFrame.myConnectionManager.addConnectionEventListener(runs::add);
      screen[0].executeAction(2);
      assertNotNull(runs.poll(60, TimeUnit.SECONDS), "the import ends");

      Path backup = dir.resolve("backup");
      assertTrue(Files.exists(backup.resolve("sample.dat")) && Files.exists(backup.resolve("sample.csv")));
      assertTrue(!Files.exists(dir.resolve("sample.dat")) && !Files.exists(dir.resolve("sample.csv")));

      assertEquals(Set.of("temp", "level", "wind", "rain"), TableChannelsCache.getChannelNameList(H2Db.STATION));
      SqlConnection con = new SqlConnection();
      ResultSet rs = con.executeQuery("SELECT COUNT(*) FROM measurements");
      rs.next();
      assertEquals(3 + 3 + 2 + 1, rs.getInt(1), "3 rows of 2 channels, 2 wind and 1 rain value");
      rs = con.executeQuery("SELECT data FROM measurements m, channels c WHERE c.id=m.channelid AND c.name='level' ORDER BY unixtime");
      rs.next();
      assertEquals(10.5, rs.getDouble(1), 1e-9);
      rs = con.executeQuery("SELECT COUNT(*) FROM last_measurements");
      rs.next();
      assertEquals(3 + 3 + 2 + 1, rs.getInt(1), "up to three newest per channel");
      rs = con.executeQuery("SELECT metadata FROM metadata WHERE metaid='Station'");
      rs.next();
      assertEquals("Test", rs.getString(1));
      con.close();
   }
}
