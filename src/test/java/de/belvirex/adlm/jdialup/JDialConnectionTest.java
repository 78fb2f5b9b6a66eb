/*
 * Checks that a download whose data source holds a modem part dials the phonebook entry first and
 * hangs up afterwards, and that a missing entry makes it fail. The connection node built here
 * pairs a JDialConnection node, set to need the modem, with a file reader on the folder in. The
 * info object is started for the connection modem test, and the outcome of each stage is read back
 * from it as s or f.
 */
package de.belvirex.adlm.jdialup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrira.jdialup.JDial;

import de.belvirex.adlm.Gui;
import de.belvirex.adlm.WorkDir;
import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.Download;
import de.belvirex.adlm.connection.Report;
import de.belvirex.adlm.file.FileReader;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.gui.status.AdlMStatusReport;
import de.belvirex.adlm.plugin.PluginException;
import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.xml.XMLNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class JDialConnectionTest
{
   /** A connection whose file_reader data source dials the entry first. */
   private static XMLNode connection(String strEntry)
   {
      // The modem part is added first in the data source and names the entry to dial; the reader
      // then takes its files from the in folder.
      XMLNode xModem = new JDialConnection().createDefaultNode();
      xModem.get("modem_needed").setInnerText("1");
      xModem.get("rasconnectionname").setInnerText(strEntry);
      xModem.get("redial_attempts").setInnerText("1");
      xModem.get("redial_hangup").setInnerText("2000");
      XMLNode xReader = new FileReader().createDefaultNode();
      xReader.get("filename").setInnerText("in");
      XMLNode xSource = new XMLNode("data_source");
      xSource.addNode(xModem);
      xSource.addNode(xReader);
      XMLNode xConnection = new XMLNode("connection");
      xConnection.addNode(new XMLNode("connection_name", "modem test"));
      xConnection.addNode(xSource);
      return xConnection;
   }

   private static ConnectionInfo info()
   {
      ConnectionInfo conInf = new ConnectionInfo();
      conInf.startConnection("modem test", "m");
      return conInf;
   }

   @Test
   void downloadDialsFirstAndHangsUpAfterwardsAndOnAbort() throws Exception
   {
      WorkDir.reset();
      JDial jd = new JDial(null);
      // The entry is made on the first modem device under the name the connection dials, and the
      // call must return 1.
      assertEquals(1, jd.createModemEntry("adl-logger", jd.getModemDeviceNames()[0], "u", "p", "0301"));
      Files.createDirectories(Path.of("in"));
      Files.writeString(Path.of("in/a.csv"), "t;v\n1;2\n");

      // German is set so that the status report shows the German text the assertion looks for.
      AdlMMainFrame.currentLanguage = "german";
      AdlMStatusReport status = new AdlMStatusReport();
      Report.addReportListener(status);
      ConnectionInfo conInf = info();
      new Download(connection("adl-logger"), conInf).execute();
      List<String> texts = new ArrayList<>();
      Gui.labels(status, texts);
      assertTrue(String.join("\n", texts).contains("Verbindung hergestellt, Versuch 1"), texts.toString());
      assertEquals("s", conInf.getProp("modem_connection"));
      assertEquals("s", conInf.getProp("download"));
      // The connection name modem test becomes the folder download/modem_test.
      assertTrue(Files.exists(Path.of("download/modem_test/a.csv")));
      assertEquals(0, jd.getActiveConns().length, "hung up after the download");

      // an abort (Connection.abort, ConnectionManager.restart) hangs up through disconnectAll
      PluginManager.getMsRasConnection(connection("adl-logger").get("data_source").get("modem_connection"))
         .connect(conInf);
      // Connecting alone leaves the line up, and only disconnectAll takes it down again.
      assertArrayEquals(new String[] {"adl-logger"}, jd.getActiveConns());
      JDialConnection.disconnectAll();
      assertEquals(0, jd.getActiveConns().length);
   }

   @Test
   void missingEntryFailsTheDownload() throws Exception
   {
      WorkDir.reset();
      ConnectionInfo conInf = info();
      // No entry named gone is created, so execute throws and the modem stage is recorded as f.
      Download download = new Download(connection("gone"), conInf);
      assertThrows(PluginException.class, download::execute);
      assertEquals("f", conInf.getProp("modem_connection"));
   }
}
