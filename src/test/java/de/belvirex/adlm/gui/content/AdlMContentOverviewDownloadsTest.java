/*
 * Tests the downloads overview on the H2 sample data. In the first test, the label that follows
 * the station name must show the station's newest measurement time. In the second, building and
 * refreshing the screen must leave no extra H2 session open, and the screen must still build and
 * refresh when the import node is removed from the projects file.
 */
package de.belvirex.adlm.gui.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.belvirex.adlm.Gui;
import de.belvirex.adlm.connection.ConnectionManager;
import de.belvirex.adlm.connection.DateFormatFactory;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.mssql.H2Db;
import de.belvirex.adlm.mssql.SqlConnection;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AdlMContentOverviewDownloadsTest
{
   @Test
   void showsTheLastMeasurementTimeOfEachConnection() throws Exception
   {
      H2Db.setUp();
      H2Db.storeSamples();
      AdlMMainFrame.myConnectionManager = new ConnectionManager();
      List<String> texts = new ArrayList<>();
      // labels collects the label texts in order, so the text after the station name is that
      // station's time.
      Gui.labels(new AdlMContentOverviewDownloads(null), texts);
      // the CSV's last row, 01.01.2024 00:10 UTC, is the newest of the station
      assertEquals(DateFormatFactory.create("dd.MM.yyyy HH:mm:ss").format(1704067800000L - DateFormatFactory.getRawOffset()),
         texts.get(texts.indexOf(H2Db.STATION) + 1));
   }

   @Test
   void closesItsDatabaseConnectionsAndBuildsWithoutLocations() throws Exception
   {
      H2Db.setUp();
      H2Db.storeSamples();
      AdlMMainFrame.myConnectionManager = new ConnectionManager();
      SqlConnection con = new SqlConnection();
      // The session count is taken while this test's own connection is open. An equal count after
      // executeAction means the screen closed every connection it opened.
      PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
      ResultSet rs = ps.executeQuery();
      rs.next();
      int iSessions = rs.getInt(1);
      AdlMContentOverviewDownloads screen = new AdlMContentOverviewDownloads(null);
      screen.executeAction(0);
      rs = ps.executeQuery();
      rs.next();
      assertEquals(iSessions, rs.getInt(1), "no connection left open");
      con.close();

      // a projects file without locations
      XMLNode xRoot = XML.load("projects");
      // finally puts the import node back even if building the screen throws.
      XMLNode xImport = xRoot.removeNode(xRoot.get("import"));
      try
      {
         screen.executeAction(0);
         new AdlMContentOverviewDownloads(null);
      }
      finally
      {
         xRoot.addNode(xImport);
      }
   }
}
