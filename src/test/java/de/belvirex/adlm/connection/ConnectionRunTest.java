/*
 * Runs whole connections through the main frame's connection manager against a LoggerStandIn that
 * serves the folder served on port 21 and answers clock commands on port 10000. The tests then
 * check files on both sides and the status texts. start builds the project XML once for all tests:
 * the H2 url, archiver_keep and a location whose connections node most tests add to. run waits on
 * the runs queue, which gets one element when a run ends, so each test handles its runs one after
 * another. Every served file is a copy of one ring.dat.
 */
package de.belvirex.adlm.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.Async;
import de.belvirex.adlm.Gui;
import de.belvirex.adlm.WorkDir;
import de.belvirex.adlm.ftp.AdlMxReader;
import de.belvirex.adlm.ftp.FtpReader;
import de.belvirex.adlm.gui.content.AdlMContentLocation;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.mssql.H2Db;
import de.belvirex.adlm.plugin.PluginDataReader;
import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.udbf.DatDecoder;
import de.belvirex.adlm.xml.ProjectFileUpdater;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;

import loggerstub.LoggerStandIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A connection's run as the program starts it, against the logger stand-in on 127.0.0.1. */
class ConnectionRunTest
{
   static LoggerStandIn logger;
   static Path served;
   static XMLNode xConnections;
   /**
    * The queue is static and unbounded, and each run call takes exactly one element from it.
    */
   static final LinkedBlockingQueue<Integer> runs = new LinkedBlockingQueue<>();

   @BeforeAll
   static void start() throws Exception
   {
      Path work = WorkDir.reset();
      served = Files.createDirectories(work.resolve("logger"));
      XML.create("projects", ProjectFileUpdater.create());
      XMLNode xSystem = XML.load("projects").get("system");
      xSystem.get("database").get("object_writer").get("url").setInnerText(H2Db.URL);
      xSystem.get("archiver_keep", "1").setInnerText("1");
      XMLNode xLocation = new XMLNode("location");
      xLocation.addNode(new XMLNode("location_name", "Site"));
      xLocation.addNode(xConnections = new XMLNode("connections"));
      XML.load("projects").get("import").addNode(xLocation);
      // Port 10000 is also the one clock talks to.
      logger = new LoggerStandIn(served.toFile(), 21, 10000);
      logger.start();
      // myConnectionManager is static on the main frame and is used only after the frame has been
      // built on the event thread.
      SwingUtilities.invokeAndWait(AdlMMainFrame::new);
      AdlMMainFrame.myConnectionManager.addConnectionEventListener(runs::add);
   }

   @AfterAll
   static void stop() throws Exception
   {
      logger.stop();
   }

   static Path serve(String strName, String strMonth) throws Exception
   {
      Path file = served.resolve(strName);
      Files.createDirectories(file.getParent());
      // Files.copy without REPLACE_EXISTING fails if the file is already there, so each name can
      // be served only once per run of the class.
      Files.copy(Paths.get(System.getProperty("basedir"), "src/test/resources/logger/ring.dat"), file);
      if (strMonth != null)
         Files.setLastModifiedTime(file, FileTime.from(java.time.Instant.parse(strMonth + "-15T12:00:00Z")));
      return file;
   }

   /**
    * A new connection of the location reading with xReader (the data-source screen's nodes; the
    * modem node of adlmx_reader is left out, as it needs the dial-up library).
    */
   static XMLNode connection(String strName, XMLNode xReader)
   {
      XMLNode xConnection = Connection.createDefaultNode(strName);
      xConnection.get("data_source").addNode(xReader);
      xConnection.get("data_source").addNode(new DatDecoder().createDefaultNode());
      XMLNode xServer = xConnection.get("data_source").get("data_reader").get("servername");
      if (xServer != null)
         xServer.setInnerText("127.0.0.1");
      xConnections.addNode(xConnection);
      return xConnection;
   }

   static void run(XMLNode xConnection) throws Exception
   {
      AdlMMainFrame.myConnectionManager.executeConnectionManually(new Connection(xConnection, "m"));
      // A null from poll means no run ended within 60 seconds, and the test fails.
      assertNotNull(runs.poll(60, TimeUnit.SECONDS), "the run ends");
   }

   static File local(String strConnection, String strPath)
   {
      return new File(DownloadFilter.getLocalDownloadDir(strConnection), strPath);
   }

   static String clock(String strCommand) throws Exception
   {
      try (Socket socket = new Socket("127.0.0.1", 10000))
      {
         // The command is ended by a carriage return, and only the first reply line is returned
         // before the socket closes.
         socket.getOutputStream().write((strCommand + "\r").getBytes(StandardCharsets.US_ASCII));
         return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
      }
   }

   /** All text the status area shows. */
   static String status()
   {
      return texts(AdlMMainFrame.myStatus);
   }

   static String texts(Container root)
   {
      List<String> texts = new ArrayList<>();
      // The labels are joined in layout order, one per line.
      Gui.labels(root, texts);
      return String.join("\n", texts);
   }

   static XMLNode reader(XMLNode xConnection)
   {
      return xConnection.get("data_source").get("data_reader");
   }

   @Test
   void adlmxReaderFlushesDownloadsCleansUpSyncsAndImports() throws Exception
   {
      serve("^b0_9998.dat", "2024-02");
      serve("^b0_9999.dat", "2024-03");
      serve("^b0_0001.dat", "2024-03");
      serve("b0_work.dat", "2024-04");
      Files.writeString(served.resolve("data.csv"), "Time;Temp;Hum\n2024-03-15 10:00:00;21.5;48\n");
      Files.write(served.resolve("cam.jpg"), new byte[] {1, 2, 3});
      Files.writeString(served.resolve("#actual.sta"), "state=1\r\n");
      // The logger clock is first set far back, so $RRTC returning the current year at the end
      // shows that the run synced the clock.
      assertEquals("ACK", clock("$WRTC\t2001-01-01 00:00:00"));
      XMLNode xConnection = connection("ADL", new AdlMxReader().createDefaultNode());
      // mass_delete is 2. After the flush adds ^b0_0002 the test expects ^b0_9998 and ^b0_9999 to
      // be deleted, while ^b0_0001 and the new file remain.
      reader(xConnection).get("mass_delete").setInnerText("2");
      run(xConnection);

      assertTrue(Files.exists(served.resolve("^b0_0002.dat")), "the work file was flushed into the ring");
      // The flush leaves the work file in place but empty.
      assertEquals(0, Files.size(served.resolve("b0_work.dat")));
      assertFalse(Files.exists(served.resolve("^b0_9998.dat")) || Files.exists(served.resolve("^b0_9999.dat")),
         "the two oldest ring files beyond mass_delete are gone");
      assertTrue(Files.exists(served.resolve("^b0_0001.dat")));
      assertTrue(local("ADL", "#actual.sta").isFile());
      List<String> imported = List.of(local("ADL", "backup").list());
      // Each imported name starts with the yyyyMMdd of the served file's time. ^b0_0001, served as
      // 2024-03, becomes 20240315_. ^b0_0002 gets 20240415_, the time of the b0_work.dat it was
      // flushed from.
      assertTrue(imported.contains("20240315_^b0_0001.dat") && imported.contains("20240415_^b0_0002.dat")
         && imported.stream().anyMatch(f -> f.endsWith("_data.csv")), "dat and csv files imported: " + imported);
      assertEquals(1, local("ADL", "pic").list().length, "the jpg went to pic/");
      assertTrue(clock("$RRTC").startsWith("=" + java.time.Year.now()), "the logger clock was set");
   }

   @Test
   void ftpReaderChangesToTheRemoteFolderAndDeletesTheSource() throws Exception
   {
      serve("remote/r1.dat", "2024-03");
      XMLNode xConnection = connection("FTP", new FtpReader().createDefaultNode());
      XMLNode xReader = reader(xConnection);
      xReader.get("user").setInnerText("6");
      xReader.get("pwd").setInnerText("6");
      xReader.get("remote").setInnerText("remote");
      xReader.get("activepassive").setInnerText("1");
      // With delete_source on, the served copy must be gone after the download.
      xReader.get("delete_source").setInnerText("1");
      run(xConnection);

      assertTrue(local("FTP", "backup/20240315_r1.dat").isFile());
      assertFalse(Files.exists(served.resolve("remote/r1.dat")));
   }

   @Test
   void adlmxsReaderListsAndDownloads() throws Exception
   {
      // The adlmxs_reader node is built by hand with only a name and a servername. The file keeps
      // its time of copying, so only the name suffix is checked.
      serve("s1.dat", null);
      XMLNode xReader = new XMLNode("data_reader");
      xReader.addNode(new XMLNode("name", "adlmxs_reader"));
      xReader.addNode(new XMLNode("servername", "127.0.0.1"));
      run(connection("ADLS", xReader));

      assertTrue(List.of(local("ADLS", "backup").list()).stream().anyMatch(f -> f.endsWith("_s1.dat")));
   }

   @Test
   void ftpAndAdlmxsReadersConnectAgainAfterTheLoggerDroppedATransfer() throws Exception
   {
      // This large file is the transfer that the logger drops in the middle.
      Files.write(served.resolve("big.dat"), new byte[8000000]);
      XMLNode xFtp = reader(connection("DROP", new FtpReader().createDefaultNode()));
      xFtp.get("user").setInnerText("6");
      xFtp.get("pwd").setInnerText("6");
      XMLNode xAdlmxs = new XMLNode("data_reader");
      xAdlmxs.addNode(new XMLNode("name", "adlmxs_reader"));
      xAdlmxs.addNode(new XMLNode("servername", "127.0.0.1"));
      connection("DROPS", xAdlmxs);
      for (XMLNode xReader : new XMLNode[] {xFtp, xAdlmxs})
      {
         PluginDataReader plReader = PluginManager.getDataReader(xReader);
         ConnectionInfo conInf = new ConnectionInfo();
         // The reader is driven directly, outside the connection manager. next is called until
         // conInf names big.dat as the current file, so the logger stops while that file is being
         // transferred.
         Iterator<InputStream> itStreams = plReader.readData(conInf);
         do
            itStreams.next();
         while (!"big.dat".equals(conInf.getProp("filename_in")));
         logger.stop();
         // the closed ports may take a moment to be free again
         Async.until(() -> (logger = new LoggerStandIn(served.toFile(), 21, 10000)) != null, "the logger to start again");
         logger.start();
         // false reports the broken transfer. The next readData must then connect again and list
         // files, and true ends that read.
         plReader.notifyTransferFinished(false);
         assertTrue(plReader.readData(conInf).hasNext(), "the next read lists the logger's files");
         plReader.notifyTransferFinished(true);
      }
      // big.dat is removed so that readers in later tests do not find it.
      Files.delete(served.resolve("big.dat"));
   }

   static XMLNode fileConnection(String strName, Path in) throws Exception
   {
      XMLNode xConnection = Connection.createDefaultNode(strName);
      // Index 3 picks the data source whose reader has the filename field that the next line sets
      // to the folder's absolute path.
      new DataSource(xConnection.get("data_source"), null).setDataSource(3);
      reader(xConnection).get("filename").setInnerText(in.toAbsolutePath().toString());
      xConnections.addNode(xConnection);
      return xConnection;
   }

   @Test
   void fileReaderCopiesFromALocalFolder() throws Exception
   {
      Path in = serve("local/f1.dat", null);
      run(fileConnection("FILE", in.getParent()));

      assertTrue(local("FILE", "backup/f1.dat").isFile());
      // The status texts are the German ones from the language files that WorkDir copies.
      assertTrue(status().contains("Download von FILE beendet") && status().contains("Import von FILE beendet"), status());
      // delete_source is left at its default, so the file reader copies the source and leaves it
      // in place.
      assertTrue(Files.exists(in), "delete_source is off");
   }

   @Test
   void archiverZipsTheOldestMonthAndSparesTheNewestFiles() throws Exception
   {
      for (String strName : new String[] {"20240215_a.dat", "20240315_b.dat", "20240316_c.dat"})
         serve("arc/" + strName, null);
      run(fileConnection("ARC", served.resolve("arc")));

      // Only the February file goes into the zip for its month; both March files stay in backup.
      assertTrue(local("ARC", "archives/202402_ARC.zip").isFile());
      assertEquals(List.of("20240315_b.dat", "20240316_c.dat"), List.of(local("ARC", "backup").list()).stream().sorted().toList());
   }

   @Test
   void batchProcessRunsAfterTheArchiver() throws Exception
   {
      XMLNode xConnection = fileConnection("BATCH", Files.createDirectories(served.resolve("empty")));
      xConnection.addNode(new XMLNode("batch_process", "touch batch.done"));
      run(xConnection);

      // The batch command runs in the current directory, and the file may appear only after the
      // run's end event, so the test waits for it.
      Async.until(() -> new File("batch.done").exists(), "batch.done");
   }

   @Test
   void aWrongPasswordIsReportedAndTheNextStepsStillRun() throws Exception
   {
      XMLNode xConnection = connection("WRONG", new AdlMxReader().createDefaultNode());
      // autotimesync is 0, so the clock step is left out. The failed login must show in the
      // status, and the batch process must still run.
      reader(xConnection).get("pwd").setInnerText("wrong");
      reader(xConnection).get("autotimesync").setInnerText("0");
      xConnection.addNode(new XMLNode("batch_process", "touch wrong.done"));
      run(xConnection);

      assertTrue(status().contains("FTP-Connection failed"), status());
      Async.until(() -> new File("wrong.done").exists(), "wrong.done");
   }

   @Test
   void executeAllRunsEveryConnectionOfTheLocationAndAbortStopsOne() throws Exception
   {
      // A second location gets both connections, which are moved out of the shared node, so
      // executeAction on its content runs just these two.
      XMLNode xLocation = new XMLNode("location");
      xLocation.addNode(new XMLNode("location_name", "Other"));
      xLocation.addNode(new XMLNode("location_info", ""));
      XMLNode xOthers = new XMLNode("connections");
      xLocation.addNode(xOthers);
      XML.load("projects").get("import").addNode(xLocation);
      serve("all/x1.dat", null);
      XMLNode xFile = fileConnection("ALL1", served.resolve("all"));
      XMLNode xSlow = connection("ALL2", new AdlMxReader().createDefaultNode());
      reader(xSlow).get("autotimesync").setInnerText("0");
      for (XMLNode x : new XMLNode[] {xFile, xSlow})
      {
         xConnections.removeNode(x);
         xOthers.addNode(x);
      }
      AdlMContentLocation content = new AdlMContentLocation(xLocation);
      content.executeAction(1);
      assertNotNull(runs.poll(60, TimeUnit.SECONDS));
      // One run has ended. Once the status mentions the flush, the AdlMxReader run is under way,
      // and action 2 aborts it; the second poll waits for its end.
      Async.until(() -> status().contains("flush"), "the second run at the logger's flush");
      content.executeAction(2);
      assertNotNull(runs.poll(60, TimeUnit.SECONDS));

      assertTrue(local("ALL1", "backup/x1.dat").isFile());
      assertTrue(status().contains(AdlmDictionary.translate("report_a")), status());
      assertEquals(0, local("ALL2", "backup").list().length, "the aborted run imported nothing");
   }

   @Test
   void anAutomaticConnectionRunsByItselfAndTheOverviewShowsItsNextRun() throws Exception
   {
      serve("auto/a1.dat", null);
      XMLNode xConnection = fileConnection("AUTO", served.resolve("auto"));
      // next_execution_time is two seconds ahead. notifyConnectionsChanged lets the manager pick
      // the connection up without a manual start.
      long lStart = System.currentTimeMillis() + 2000;
      xConnection.get("automatic_connection").setInnerText("1");
      xConnection.get("next_execution_time").setInnerText(Long.toString(lStart));
      AdlMMainFrame.myConnectionManager.notifyConnectionsChanged();
      assertNotNull(runs.poll(60, TimeUnit.SECONDS));

      assertTrue(local("AUTO", "backup/a1.dat").isFile());
      // After the run, the overview is expected to show lStart plus the default interval,
      // formatted with this pattern.
      String strNext = DateFormatFactory.create("dd.MM.yyyy HH:mm:ss").format(lStart + Connection.getDefaultExecutionInterval());
      // The empty invokeAndWait returns only after the event thread has handled the events queued
      // before it, so the overview labels are current when they are read.
      SwingUtilities.invokeAndWait(() -> {});
      assertTrue(texts(AdlMMainFrame.myContent).contains(strNext), "the overview shows " + strNext);
   }
}
