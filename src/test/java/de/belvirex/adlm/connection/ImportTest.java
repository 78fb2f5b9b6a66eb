/*
 * Tests the import of a connection's downloaded files into the H2 database. runImport builds the
 * main frame, shows the connection's screen, triggers its action and waits for the connection
 * manager's first event. The first case imports the placed samples and checks that the files moved
 * to backup and that the measurements, newest values and metadata were stored. The second case
 * writes its own binary .dat file and a CSV with one header line, then checks the stored times and
 * values.
 */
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

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The database outlives a case, so the samples' case, which counts all rows, runs first. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ImportTest
{
   /** Runs the import of the connection through its screen, as the user does. */
   static void runImport(XMLNode xCon) throws Exception
   {
      // The frame is built first and completely, because the next steps use its static
      // myAdlMMainFrame and myConnectionManager.
      SwingUtilities.invokeAndWait(AdlMMainFrame::new);
      // A one-element array lets the lambda on the event thread hand the screen back, since
      // captured locals must be effectively final.
      AdlMContentConnection[] screen = new AdlMContentConnection[1];
      SwingUtilities.invokeAndWait(() -> {
         screen[0] = new AdlMContentConnection(xCon);
         AdlMMainFrame.myAdlMMainFrame.showContent(screen[0]);
      });
      LinkedBlockingQueue<Integer> runs = new LinkedBlockingQueue<>();
      // The listener is added before the action starts, so no event the run sends can be missed.
      AdlMMainFrame.myConnectionManager.addConnectionEventListener(runs::add);
      screen[0].executeAction(2);
      // poll gives null after 60 seconds without an event, which fails the test instead of letting
      // it hang.
      assertNotNull(runs.poll(60, TimeUnit.SECONDS), "the import ends");
   }

   @Test
   void importOnlyStoresDatAndCsvAndMovesThemToBackup() throws Exception
   {
      XMLNode xCon = H2Db.setUp();
      Path dir = H2Db.placeSamples();
      runImport(xCon);

      Path backup = dir.resolve("backup");
      // The files must be in backup and gone from the download directory, so they were moved, not
      // copied.
      assertTrue(Files.exists(backup.resolve("sample.dat")) && Files.exists(backup.resolve("sample.csv")));
      assertTrue(!Files.exists(dir.resolve("sample.dat")) && !Files.exists(dir.resolve("sample.csv")));

      assertEquals(Set.of("temp", "level", "wind", "rain"), TableChannelsCache.getChannelNameList(H2Db.STATION));
      SqlConnection con = new SqlConnection();
      ResultSet rs = con.executeQuery("SELECT COUNT(*) FROM measurements");
      rs.next();
      // 3 + 3 + 2 + 1 = 9: three rows each for temp and level, two wind values and one rain value.
      assertEquals(3 + 3 + 2 + 1, rs.getInt(1), "3 rows of 2 channels, 2 wind and 1 rain value");
      // Ordering by unixtime makes the first row the earliest level value, which must be 10.5.
      rs = con.executeQuery("SELECT data FROM measurements m, channels c WHERE c.id=m.channelid AND c.name='level' ORDER BY unixtime");
      rs.next();
      assertEquals(10.5, rs.getDouble(1), 1e-9);
      rs = con.executeQuery("SELECT COUNT(*) FROM last_measurements");
      rs.next();
      // No channel has more than three values, so all 9 rows also appear among the newest ones.
      assertEquals(3 + 3 + 2 + 1, rs.getInt(1), "up to three newest per channel");
      rs = con.executeQuery("SELECT metadata FROM metadata WHERE metaid='Station'");
      rs.next();
      assertEquals("Test", rs.getString(1));
      con.close();
   }

   /**
    * Writes a short holding the length plus one, then the characters and a closing zero byte:
    * "Test" gives 5 and then 5 bytes. writeBytes keeps only the low byte of each char.
    */
   static void string(DataOutputStream out, String str) throws Exception
   {
      out.writeShort(str.length() + 1);
      out.writeBytes(str + "\0");
   }

   @Test
   void importReadsSubSecondTimesUnsignedValuesModuleDataAndASingleCsvHeaderLine() throws Exception
   {
      XMLNode xCon = H2Db.setUp();
      // A different connection name gives this case its own download directory, apart from the
      // samples.
      xCon.get("connection_name").setInnerText("Fast");
      Path dir = Paths.get(DownloadFilter.getLocalDownloadDir("Fast"));
      Files.createDirectories(dir);
      // The CSV has a single header line, "Zeit;hum", before its one data row.
      Files.writeString(dir.resolve("single.csv"), "Zeit;hum\n01.01.2024 00:00:00;55\n");
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeByte(1);
      out.writeShort(107);
      string(out, "Test");
      out.writeByte(0);
      out.writeShort(6); // module data: its two shorts and two more bytes
      out.writeInt(0);
      out.writeShort(0);
      out.writeDouble(1.0);
      out.writeShort(6);
      out.writeDouble(0.1); // ten time stamps a second
      // 25569 + 19723 = 45292 days plus 1/24 day. The stored time expected below, 1704067200000
      // ms, is exactly 19723 × 86400000 ms, so the one-hour part does not appear in it.
      out.writeDouble(25569 + 19723 + 1.0 / 24); // 01.01.2024 00:00:00
      out.writeDouble(10.0);
      out.writeShort(1);
      string(out, "count");
      for (int iValue : new int[] {0, 5, 2, 0}) // direction, type UnSignedInt16, length, precision
         out.writeShort(iValue);
      string(out, "n");
      out.writeShort(0);
      // The header here is 77 bytes, so at least 8 '*' are needed (up to 85). Padding stops at the
      // next multiple of 16, which is 96, after 19 bytes.
      int iAsterisks = out.size() + 8;
      while (out.size() < iAsterisks || out.size() % 16 != 0)
         out.writeByte('*');
      for (int s = 0; s < 3; s++)
      {
         out.writeInt(s);
         // 40000 is above 32767. writeShort keeps only its 16 bits, so a signed read would give
         // -25536. The check below expects 40000, which means the import reads the value unsigned.
         out.writeShort(new int[] {40000, 1, 2}[s]);
      }
      Files.write(dir.resolve("fast.dat"), bytes.toByteArray());
      runImport(xCon);

      SqlConnection con = new SqlConnection();
      ResultSet rs = con.executeQuery("SELECT unixtime, data FROM measurements m, channels c WHERE c.id=m.channelid AND c.name='count' ORDER BY unixtime");
      for (int s = 0; s < 3; s++)
      {
         assertTrue(rs.next(), "row " + s);
         // Samples 0, 1 and 2 at 0.1 s each are 0, 100 and 200 ms after the start time.
         assertEquals(1704067200000L + 100 * s, rs.getLong(1));
         assertEquals(new int[] {40000, 1, 2}[s], rs.getDouble(2), 1e-9);
      }
      rs = con.executeQuery("SELECT data FROM measurements m, channels c WHERE c.id=m.channelid AND c.name='hum'");
      assertTrue(rs.next(), "the csv with one header line is stored");
      assertEquals(55, rs.getDouble(1), 1e-9);
      con.close();
   }
}
