/*
 * Tests the update screen against local HTTP servers that each answer once. The first line of the
 * served file is compared with the program version, and the second line is shown as the button's
 * link. The test walks through the UPDATE_AVAILABLE, NOTHING_NEW and NOT_FOUND states, then checks
 * a body without Content-Length and a UTF-8 body whose Content-Length counts bytes.
 */
package de.belvirex.adlm.gui.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.Async;
import de.belvirex.adlm.WorkDir;
import de.belvirex.adlm.connection.Version;
import de.belvirex.adlm.gui.content.AdlMContentUpdate.UpdateState;
import de.belvirex.adlm.xml.ProjectFileUpdater;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class AdlMContentUpdateTest
{
   private static ServerSocket answerUpdateFile(XMLNode xUpdate, String body) throws Exception
   {
      // Port 0 lets the server take a free port, which is written into the update node so the
      // screen connects there. Content-Length is body.length(), which equals the byte count only
      // when each char is one byte.
      ServerSocket server = Async.answerOnce(0,
         "HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
      xUpdate.get("port").setInnerText(Integer.toString(server.getLocalPort()));
      return server;
   }

   private static void awaitState(AdlMContentUpdate content, UpdateState state) throws Exception
   {
      // The state is set by the screen's background work, so the test polls for it.
      Async.until(() -> content.state == state, state.toString());
   }

   @Test
   void comparesFirstLineWithProgramVersionAndOffersSecondAsLink() throws Exception
   {
      WorkDir.reset();
      // A fresh projects file is created so its update node starts from ProjectFileUpdater's
      // defaults before server and port are set.
      XML.create("projects", ProjectFileUpdater.create());
      XMLNode xUpdate = XML.load("projects").get("system").get("update");
      xUpdate.get("server").setInnerText("127.0.0.1");
      answerUpdateFile(xUpdate, "9.9.9\nhttp://127.0.0.1/update/\n");

      AdlMContentUpdate content = new AdlMContentUpdate(null);
      awaitState(content, UpdateState.UPDATE_AVAILABLE);
      assertEquals("http://127.0.0.1/update/", content.button.getText());
      assertTrue(content.button.isVisible());
      assertEquals("9.9.9", content.dfVersionAvailable.getData());

      // A leading space and CRLF line ends around the program's own version must still count as
      // equal, giving NOTHING_NEW and a hidden button.
      ServerSocket server = answerUpdateFile(xUpdate, " " + Version.getVersionNumber() + "\r\nhttp://x/\r\n");
      content.executeAction(0);
      awaitState(content, UpdateState.NOTHING_NEW);
      assertFalse(content.button.isVisible());

      // With the server closed the connection fails, and the screen reports NOT_FOUND.
      server.close();
      content.executeAction(0);
      awaitState(content, UpdateState.NOT_FOUND);

      // without Content-Length the body is read to its end
      server = Async.answerOnce(0, "HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n9.9.8\nhttp://x/\n");
      xUpdate.get("port").setInnerText(Integer.toString(server.getLocalPort()));
      content.executeAction(0);
      awaitState(content, UpdateState.UPDATE_AVAILABLE);
      assertEquals("9.9.8", content.dfVersionAvailable.getData());

      // the file in UTF-8, its Content-Length in bytes; the program decodes the bytes it got
      byte[] arrVersion = "9.9.9-\u00fc".getBytes(StandardCharsets.UTF_8);
      // Decoding the UTF-8 bytes as ISO-8859-1 gives one char per byte, so body.length() equals
      // the byte count. The program must decode the bytes it received to get the version back.
      answerUpdateFile(xUpdate, new String(arrVersion, StandardCharsets.ISO_8859_1) + "\nhttp://x/\n");
      content.executeAction(0);
      Async.until(() -> new String(arrVersion).equals(content.dfVersionAvailable.getData()), "the version read");
   }
}
