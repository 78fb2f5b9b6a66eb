/*
 * Tests the real-time-clock exchange of AdlMxTimeSync without a network. replying() swaps its
 * streams for a canned reply and a StringWriter that captures what was sent. A read sends
 * "$RRTC\r" and takes the line that starts with "=", skipping empty and other lines. A write sends
 * "$WRTC", a tab, the time and "\r", and succeeds only when an ACK comes back.
 */
package de.belvirex.adlm.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class AdlMxTimeSyncTest
{
   static AdlMxTimeSync replying(String strReply, StringWriter sent)
   {
      AdlMxTimeSync sync = new AdlMxTimeSync("127.0.0.1", 10000);
      // All traffic in this test goes through these two replaced streams.
      sync.iBuf = new BufferedReader(new StringReader(strReply));
      sync.oBuf = new BufferedWriter(sent);
      return sync;
   }

   @Test
   void readsTheClockAfterNoiseAndAcceptsOnlyAnAcknowledgedWrite() throws Exception
   {
      StringWriter sent = new StringWriter();
      // The empty line and "BUSY" are skipped, and the text after "=" is taken as the time.
      long lTime = replying("\r\nBUSY\r\n=2024-03-15 10:20:30\r\n", sent).readRealTimeClock();
      assertEquals("$RRTC\r", sent.toString());
      // Formatting the result with the same sdf gives back the sent text, so it parses yyyy-MM-dd
      // HH:mm:ss.
      assertEquals("2024-03-15 10:20:30", AdlMxTimeSync.sdf.format(lTime));

      // A NAK followed by an ACK still counts as success, so a NAK alone does not end the wait.
      assertTrue(replying("NAK\r\nACK\r\n", new StringWriter()).writeRealTimeClock(lTime));
      // Leading "=" signs before ACK are accepted.
      assertTrue(replying("==ACK\r\n", new StringWriter()).writeRealTimeClock(lTime));
      sent = new StringWriter();
      assertFalse(replying("=ERR\r\n", sent).writeRealTimeClock(lTime));
      assertEquals("$WRTC\t2024-03-15 10:20:30\r", sent.toString());
      // the logger hangs up without a reply
      assertTimeoutPreemptively(Duration.ofSeconds(5),
         () -> assertThrows(IOException.class, () -> replying("NAK\r\n", new StringWriter()).readRealTimeClock()));
   }
}
