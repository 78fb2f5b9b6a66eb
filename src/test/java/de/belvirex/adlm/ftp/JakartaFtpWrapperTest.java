/*
 * Runs JakartaFtpWrapper against a MockFtpServer FakeFtpServer. The server listens on a free port,
 * and its user's home /data holds two files. One case reads both files and deletes one in a single
 * login session, calling completeStreamCommand before and after. The other checks that a wrong
 * password makes connectAndLogin return false.
 */
package de.belvirex.adlm.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

class JakartaFtpWrapperTest
{
   private FakeFtpServer server;
   private UnixFakeFileSystem fileSystem;

   @BeforeEach
   void start()
   {
      fileSystem = new UnixFakeFileSystem();
      fileSystem.add(new FileEntry("/data/a.dat", "first"));
      fileSystem.add(new FileEntry("/data/b.dat", "second"));
      server = new FakeFtpServer();
      // Port 0 lets the server take any free port. getServerControlPort gives it back after start,
      // which connect() depends on.
      server.setServerControlPort(0);
      // The name, password and home directory make relative names such as "a.dat" resolve to
      // /data.
      server.addUserAccount(new UserAccount("6", "6", "/data"));
      server.setFileSystem(fileSystem);
      server.start();
   }

   @AfterEach
   void stop()
   {
      server.stop();
   }

   private JakartaFtpWrapper connect() throws Exception
   {
      JakartaFtpWrapper ftp = new JakartaFtpWrapper();
      // connectAndLogin then uses the fake server's port instead of the default.
      ftp.setDefaultPort(server.getServerControlPort());
      return ftp;
   }

   @Test
   void readsTwoFilesAndDeletesOneInOneSession() throws Exception
   {
      JakartaFtpWrapper ftp = connect();
      assertTrue(ftp.connectAndLogin("127.0.0.1", "6", "6"));
      ftp.setPassiveMode(true);
      ftp.binary();
      ftp.completeStreamCommand();

      InputStream first = ftp.retrieveFileStream("a.dat");
      assertArrayEquals("first".getBytes(StandardCharsets.US_ASCII), first.readAllBytes());
      // The second stream is opened right after reading the first, with no completeStreamCommand
      // in between.
      InputStream second = ftp.retrieveFileStream("b.dat");
      assertArrayEquals("second".getBytes(StandardCharsets.US_ASCII), second.readAllBytes());
      assertTrue(ftp.deleteFile("a.dat"));
      // Only b.dat is left in the listing after the delete.
      assertEquals(1, ftp.listFiles().length);
      ftp.completeStreamCommand();
      ftp.disconnect();
      // The delete reached the server's file system, not only the listing.
      assertFalse(fileSystem.exists("/data/a.dat"));
   }

   @Test
   void refusedLoginGivesFalse() throws Exception
   {
      assertFalse(connect().connectAndLogin("127.0.0.1", "6", "wrong"));
   }
}
