/*
 * Checks the FTP mass delete against a LoggerStandIn serving a scratch directory. Keeping "2" must
 * leave the two newest files of the ^b1 ring, counting across the wrap from 9999 to 0001. The ^b2
 * file and the file without a caret must stay untouched.
 */
package de.belvirex.adlm.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.belvirex.adlm.WorkDir;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import loggerstub.LoggerStandIn;

import org.junit.jupiter.api.Test;

class AdlMxReaderTest
{
   @Test
   void massDeleteKeepsTheNewestRingFilesAcrossTheWrap() throws Exception
   {
      Path served = Files.createDirectories(WorkDir.reset().resolve("logger"));
      // After the wrap, 0001 and 0002 are newer than 9998 and 9999, even though their numbers are
      // lower.
      for (String strName : new String[] {"^b1_9998.dat", "^b1_0002.dat", "^b1_9999.dat", "^b1_0001.dat", "^b2_0005.dat", "b1_0003.dat"})
         Files.write(served.resolve(strName), new byte[] {1});
      LoggerStandIn logger = new LoggerStandIn(served.toFile(), 21, 10000);
      logger.start();
      XMLNode xReader = new AdlMxReader().createDefaultNode();
      xReader.get("servername").setInnerText("127.0.0.1");
      AdlMxReader reader = new AdlMxReader(xReader);
      try
      {
         // The connection and file listing are placed in the reader's fields before getLocation
         // and massDelete run.
         reader.ftp = reader.connectFtp();
         reader.ftpListing = reader.ftp.listFiles();
         // the logger serves no status file
         assertThrows(IOException.class, reader::getLocation);
         reader.massDelete("2");
         reader.notifyTransferFinished(true);
      }
      finally
      {
         logger.stop();
      }
      try (Stream<Path> files = Files.list(served))
      {
         // Only ^b1_9998 and ^b1_9999 are gone. The names sort with '^' (0x5E) before 'b' (0x62).
         assertEquals(List.of("^b1_0001.dat", "^b1_0002.dat", "^b2_0005.dat", "b1_0003.dat"),
            files.map(p -> p.getFileName().toString()).sorted().toList());
      }
   }
}
