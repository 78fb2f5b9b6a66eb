/*
 * Exports stored sample data through the export screen into the "out" directory. It writes a
 * station export as CSV and then as HXML, and a mapping export of two channels into one CSV, with
 * and without the column header. Dialogs.run gives back the dialog message of executeAction(3),
 * which must be "export_finished" each time.
 */
package de.belvirex.adlm.gui.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.ascii.CsvEncoder;
import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.ExportMap;
import de.belvirex.adlm.mssql.H2Db;
import de.belvirex.adlm.mssql.TableChannelsCache;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.HXMLEncoder;
import de.belvirex.adlm.xml.XMLNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class AdlMContentExportMapExportTest
{
   @Test
   void stationExportWritesTheChosenIntervalAsCsvAndHxml() throws Exception
   {
      XMLNode xCon = H2Db.setUp();
      H2Db.storeSamples();
      new File("out").mkdir();
      XMLNode xWriter = xCon.get("data_writer");
      xWriter.get("write_dir").setInnerText("out");
      AdlMContentExportMap screen = new AdlMContentExportMap(xCon);
      // 1704067200000 ms is 2024-01-01 00:00:00 UTC, and the end is 100000 ms (1 min 40 s) later.
      // Only the rows at 00:00 and 00:01 fall inside.
      screen.cTime.xStartTime.setInnerText("1704067200000");
      screen.cTime.xEndTime.setInnerText("1704067300000");
      assertEquals(AdlmDictionary.translate("export_finished"), Dialogs.run(() -> screen.executeAction(3)));
      // Metadata lines come first, then names in alphabetical order, then units. Values use a
      // comma as decimal sign, and a cell is empty where a channel has no value at that minute.
      // The file name ends at 00:01:00, the last row, not at the interval's end.
      assertEquals(List.of("dActTimeToSecondFactor;1.0", "dActTimeDataType;6", "withCheckSum;0", "Version;107", "isBigEndian;1",
         "startTime;01.01.2024 00:00:00", "Vendor;Sample", "sampleRate;1.0", "moduleAdditionalData;0", "startTimeToDayFactor;1.0",
         "Datum;level;rain;temp;wind", "Zeit;cm;mm;degC;m/s", "01.01.2024 00:00:00;10,5;0,0;1,25;1,5",
         "01.01.2024 00:01:00;11,0;;2,5;"), Files.readAllLines(Paths.get("out", "Station_20240101_000000_20240101_000100.csv")));

      HXMLEncoder hxml = HXMLEncoder.getEncoder(H2Db.STATION);
      XMLNode xChannel = new XMLNode("Channel");
      xChannel.putAttr("Id", "level");
      xChannel.putAttr("Name", "W.1min");
      // The station's HXML configuration gets a Channel for level and is saved, so the XML export
      // below contains the level values.
      hxml.getXML().get("Value").addNode(xChannel);
      hxml.saveXML();
      xWriter.get("data_type").setInnerText("xml");
      // "$c" becomes the export's name: Station here and Map in the mapping case.
      xWriter.get("wildcardedfilename").setInnerText("$c.xml");
      assertEquals(AdlmDictionary.translate("export_finished"), Dialogs.run(() -> screen.executeAction(3)));
      String strXml = Files.readString(Paths.get("out", "Station.xml"));
      // The XML export writes values with a dot as decimal sign.
      assertTrue(strXml.contains("<D st=\"2024-01-01T00:00:00+00:00.000Z\">10.5</D>"), strXml);
      assertTrue(strXml.contains("<D st=\"2024-01-01T00:01:00+00:00.000Z\">11.0</D>"), strXml);
   }

   @Test
   void exportMappingWritesChannelsOfTheListIntoOneFile() throws Exception
   {
      H2Db.setUp();
      H2Db.storeSamples();
      new File("out").mkdir();
      XMLNode xMap = new ExportMap().createDefaultNode();
      XML.load("projects").get("export").addNode(xMap);
      xMap.get("exportmap_name").setInnerText("Map");
      xMap.get("data_writer").get("write_dir").setInnerText("out");
      xMap.get("data_writer").get("wildcardedfilename").setInnerText("$c.csv");
      // The mapping is a list of channel ids, wind then temp. The columns follow that order, not
      // the alphabet.
      xMap.get("mapping").setInnerText(TableChannelsCache.getID(H2Db.STATION, "wind") + ", " + TableChannelsCache.getID(H2Db.STATION, "temp"));
      AdlMContentExportMap screen = new AdlMContentExportMap(xMap);
      screen.cTime.xStartTime.setInnerText("1704067200000");
      // This interval is one hour, 3600000 ms, which takes in the rows at 00:00, 00:01, 00:03 and
      // 00:10.
      screen.cTime.xEndTime.setInnerText("1704070800000");
      assertEquals(AdlmDictionary.translate("export_finished"), Dialogs.run(() -> screen.executeAction(3)));
      List<String> rows = List.of("01.01.2024 00:00:00;1,5;1,25", "01.01.2024 00:01:00;;2,5", "01.01.2024 00:03:00;;3,75",
         "01.01.2024 00:10:00;2,5;");
      assertEquals(Stream.concat(Stream.of("Station;Test", "Datum;wind;temp", "Zeit;m/s;degC"), rows.stream()).toList(),
         Files.readAllLines(Paths.get("out", "Map.csv")));

      // The CSV format's header setting off leaves out the column header, not the metadata.
      CsvEncoder.getSystemCsvFormat().get("header").setInnerText("0");
      // The old file is removed, so the file read afterwards must come from the second export.
      Files.delete(Paths.get("out", "Map.csv"));
      assertEquals(AdlmDictionary.translate("export_finished"), Dialogs.run(() -> screen.executeAction(3)));
      // The header setting is restored before the assertion, so a failure does not leave it off.
      CsvEncoder.getSystemCsvFormat().get("header").setInnerText("1");
      assertEquals(Stream.concat(Stream.of("Station;Test"), rows.stream()).toList(), Files.readAllLines(Paths.get("out", "Map.csv")));
   }
}
