/*
 * Checks that the HXML encoder writes local times with their UTC offset. The encoder Hx gets the
 * local time option and one channel T, and is saved. It is then cloned for each encode: once for a
 * single row, and once after an earlier row is added.
 */
package de.belvirex.adlm.xml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.WorkDir;
import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DataObject;
import de.belvirex.adlm.connection.StandardDataObject;

import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class HXMLEncoderTest
{
   @Test
   void localTimeCarriesTheOffsetInHours() throws Exception
   {
      WorkDir.reset();
      // Berlin is one hour ahead of UTC in winter, so 24 × 3600000 ms, which is 1970-01-02T00:00
      // UTC, appears below as 01:00+01:00.
      TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
      HXMLEncoder hxml = HXMLEncoder.getEncoder("Hx");
      hxml.getXML().get("Header").get("TimeZone").setInnerText(HXMLEncoder.strOptionLocalTime);
      XMLNode xChannel = new XMLNode("Channel");
      xChannel.putAttr("Id", "T");
      xChannel.putAttr("Name", "T.1h");
      hxml.getXML().get("Value").addNode(xChannel);
      hxml.saveXML();

      StandardDataObject data = new StandardDataObject(new String[] {"T"}, new String[] {"C"},
         new int[] {DataObject.FLOAT}, new int[] {32});
      data.addMeasurement(24 * 3600000L, new double[] {1.5});
      data.setFromRange(24 * 3600000L);
      data.setToRange(24 * 3600000L);
      String text = new String(hxml.cloneEncoder().encode(data, new ConnectionInfo()).readAllBytes(),
         StandardCharsets.UTF_8);
      assertTrue(text.contains("st=\"1970-01-02T01:00:00+01:00.000Z\""), text);

      // a row older than the last one goes before it, so both hours are encoded
      data.addMeasurement(23 * 3600000L, new double[] {0.5});
      data.setFromRange(23 * 3600000L);
      text = new String(hxml.cloneEncoder().encode(data, new ConnectionInfo()).readAllBytes(), StandardCharsets.UTF_8);
      assertTrue(text.contains(">0.5</D>") && text.contains(">1.5</D>"), text);
   }
}
