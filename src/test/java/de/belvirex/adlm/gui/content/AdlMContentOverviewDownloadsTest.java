package de.belvirex.adlm.gui.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.belvirex.adlm.Gui;
import de.belvirex.adlm.connection.ConnectionManager;
import de.belvirex.adlm.connection.DateFormatFactory;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.mssql.H2Db;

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
      Gui.labels(new AdlMContentOverviewDownloads(null), texts);
      // the CSV's last row, 01.01.2024 00:10 UTC, is the newest of the station
      assertEquals(DateFormatFactory.create("dd.MM.yyyy HH:mm:ss").format(1704067800000L - DateFormatFactory.getRawOffset()),
         texts.get(texts.indexOf(H2Db.STATION) + 1));
   }
}
