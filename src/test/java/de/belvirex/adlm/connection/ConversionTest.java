/*
 * Runs the conversion of a connection over the sample rows H2Db stores. Rows newer than
 * last_conversion go into a csv and hxml files under download/Station, and an active export copies
 * the csv. A conversion map can drop or repeat channels.
 */
package de.belvirex.adlm.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.mssql.H2Db;
import de.belvirex.adlm.mssql.TableChannelsCache;
import de.belvirex.adlm.xml.HXMLEncoder;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConversionTest
{
   @Test
   void runConvertsNewRowsToCsvAndHxmlAndExportsAutomatically() throws Exception
   {
      XMLNode xCon = H2Db.setUp();
      H2Db.storeSamples();
      // automatic_conversion is 3 here, where both csv and xml output are checked; the second test
      // sets 1 and checks only the csv.
      xCon.get("automatic_conversion").setInnerText("3");
      xCon.get("last_conversion").setInnerText("1704067200000");
      // A wind channel is added under Value of the station's encoder and saved. The xml file then
      // carries the 2.5 that the csv shows for the 00:10 row.
      XMLNode xChannel = new XMLNode("Channel");
      xChannel.putAttr("Id", "wind");
      xChannel.putAttr("Name", "V.10min");
      HXMLEncoder.getEncoder(H2Db.STATION).getXML().get("Value").addNode(xChannel);
      HXMLEncoder.getEncoder(H2Db.STATION).saveXML();
      XMLNode xExport = new Export().createDefaultNode();
      xCon.addNode(xExport);
      xExport.get("export_active").setInnerText("1");
      xExport.get("data_writer").get("write_dir").setInnerText("exp");
      xExport.get("data_writer").get("wildcardedfilename").setInnerText("$c.csv");

      new Connection(xCon, "m", true).executeConnection();

      List<String> csv = Files.readAllLines(Paths.get("download", "Station", "csv", "Station.csv"));
      // Lines are counted from the end, so header lines do not matter. Decimals use commas, and a
      // channel without a value leaves an empty field.
      assertEquals("01.01.2024 00:00:00;10,5;0,0;1,25;1,5", csv.get(csv.size() - 4));
      assertEquals("01.01.2024 00:10:00;;;;2,5", csv.get(csv.size() - 1));
      String[] xml = new File("download/Station/xml").list((d, n) -> n.endsWith("000001.xml"));
      assertEquals(1, xml.length);
      assertTrue(Files.readString(Paths.get("download/Station/xml", xml[0])).contains(">2.5</D>"));
      // last_conversion moves to 1000 ms past 1704067800000, which is 600000 ms after the value
      // set above.
      assertEquals(Long.toString(1704067800000L + 1000), xCon.get("last_conversion").getInnerText());
      // The export writes $c.csv into exp, and the test expects the same lines as the conversion's
      // csv.
      assertEquals(csv, Files.readAllLines(Paths.get("exp", "Station.csv")));
   }

   @Test
   void conversionMapLeavesOutADeletedChannelAndRepeatsAChannelMappedTwice() throws Exception
   {
      XMLNode xCon = H2Db.setUp();
      H2Db.storeSamples();
      xCon.get("automatic_conversion").setInnerText("1");
      xCon.get("last_conversion").setInnerText("1704067200000");
      xCon.get("conversion_map", "").setInnerText("Map");
      XMLNode xMap = new ExportMap().createDefaultNode();
      XML.load("projects").get("export").addNode(xMap);
      xMap.get("exportmap_name").setInnerText("Map");
      int iWind = TableChannelsCache.getID(H2Db.STATION, "wind");
      // In the mapping, 999 matches no channel id and is left out, while wind is listed twice.
      // Each line therefore gets two wind columns, as in Datum;wind;wind.
      xMap.get("mapping").setInnerText("999, " + iWind + ", " + iWind);

      new Connection(xCon, "m", true).executeConnection();

      assertEquals(List.of("Station;Test", "Datum;wind;wind", "Zeit;m/s;m/s", "01.01.2024 00:00:00;1,5;1,5",
         "01.01.2024 00:10:00;2,5;2,5"),
         Files.readAllLines(Paths.get("download", "Station", "csv", "Station.csv")));
   }
}
