/*
 * Stand-in for an ADL-MX data logger, for machines without one. It serves a local folder over FTP
 * (MockFtpServer's FakeFtpServer, with a file system read afresh from the folder before each
 * command; DELE deletes in the folder) to the users 6/6 and ftp/ftp, answers SITE FLUSH <work
 * file> by closing the work file X_work.dat into the next ring file ^X_NNNN.dat of its ring
 * (after 9999 comes 0001), and keeps a logger clock on TCP port 10000 ($RRTC\r is answered with
 * =yyyy-MM-dd HH:mm:ss, $WRTC\t<time>\r sets it and is answered with ACK). Both listen on 127.0.0.1.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *          -Dexec.mainClass=loggerstub.LoggerStandIn -Dexec.args="<folder> [ftp port] [clock port]"
 */
package loggerstub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mockftpserver.core.command.Command;
import org.mockftpserver.core.command.CommandHandler;
import org.mockftpserver.core.command.CommandNames;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.command.AbstractFakeCommandHandler;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class LoggerStandIn
{
   private static final Pattern WORK = Pattern.compile("\\^?(.+)_work\\.dat");
   private final File folder;
   private final FakeFtpServer ftp = new FakeFtpServer()
   {
      {
         serverSocketFactory = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
      }
   };
   private final ServerSocket clock;
   /** logger time minus system time, in ms */
   private volatile long lOffset = 0;

   public LoggerStandIn(File folder, int iFtpPort, int iClockPort) throws IOException
   {
      this.folder = folder.getAbsoluteFile();
      ftp.setServerControlPort(iFtpPort);
      ftp.setSystemName("UNIX");
      ftp.addUserAccount(new UserAccount("6", "6", "/"));
      ftp.addUserAccount(new UserAccount("ftp", "ftp", "/"));
      ftp.setCommandHandler(CommandNames.SITE, new AbstractFakeCommandHandler()
      {
         protected void handle(Command command, Session session)
         {
            verifyLoggedIn(session);
            String[] arrArgs = String.join(",", command.getParameters()).trim().split("\\s+", 2);
            boolean ok = arrArgs.length == 2 && arrArgs[0].equalsIgnoreCase("FLUSH")
               && flush(diskPath(getRealPath(session, arrArgs[1])));
            sendReply(session, ok ? 200 : 501, ok ? "site" : "command.syntaxError");
         }
      });
      for (String strCommand : new String[] {CommandNames.CWD, CommandNames.LIST, CommandNames.NLST,
         CommandNames.RETR, CommandNames.DELE, CommandNames.SIZE, CommandNames.SITE})
      {
         CommandHandler handler = ftp.getCommandHandler(strCommand);
         ftp.setCommandHandler(strCommand, (command, session) -> {
            ftp.setFileSystem(read());
            handler.handleCommand(command, session);
         });
      }
      ftp.setFileSystem(read());
      clock = new ServerSocket(iClockPort, 50, InetAddress.getLoopbackAddress());
   }

   public void start()
   {
      ftp.start();
      Thread accept = new Thread(() -> {
         while (!clock.isClosed())
            try
            {
               Socket socket = clock.accept();
               new Thread(() -> serveClock(socket)).start();
            }
            catch (IOException closed)
            {}
      });
      accept.setDaemon(true);
      accept.start();
   }

   public void stop() throws IOException
   {
      ftp.stop();
      clock.close();
   }

   private File diskPath(String strFtpPath)
   {
      return new File(folder, strFtpPath);
   }

   /** The folder as the FTP file system sees it now. */
   private UnixFakeFileSystem read()
   {
      UnixFakeFileSystem fs = new UnixFakeFileSystem()
      {
         public boolean delete(String strPath)
         {
            return super.delete(strPath) && diskPath(strPath).delete();
         }
      };
      fs.add(new DirectoryEntry("/"));
      add(fs, folder, "");
      return fs;
   }

   private void add(UnixFakeFileSystem fs, File dir, String strPath)
   {
      File[] arrFiles = dir.listFiles();
      if (arrFiles == null)
         return;
      for (File file : arrFiles)
      {
         String strEntry = strPath + "/" + file.getName();
         if (file.isDirectory())
         {
            fs.add(new DirectoryEntry(strEntry));
            add(fs, file, strEntry);
         }
         else
         {
            FileEntry entry = new FileEntry(strEntry)
            {
               public long getSize()
               {
                  return file.length();
               }

               public InputStream createInputStream()
               {
                  try
                  {
                     return new FileInputStream(file);
                  }
                  catch (IOException ex)
                  {
                     throw new IllegalStateException(ex);
                  }
               }
            };
            entry.setLastModified(new Date(file.lastModified()));
            fs.add(entry);
         }
      }
   }

   /**
    * Moves a non-empty work file X_work.dat to the ring file after the newest ^X_NNNN.dat of its
    * folder and leaves an empty work file behind.
    */
   synchronized boolean flush(File work)
   {
      Matcher m = WORK.matcher(work.getName());
      if (!work.isFile() || !m.matches())
         return false;
      if (work.length() == 0)
         return true;
      String strRing = "^" + m.group(1) + "_";
      int iNewest = 0;
      for (String strName : work.getParentFile().list())
         if (strName.matches(Pattern.quote(strRing) + "\\d{4}\\.dat"))
         {
            int i = Integer.parseInt(strName.substring(strRing.length(), strRing.length() + 4));
            // ring order: a number counts as newer when it lies less than half the ring ahead
            if (iNewest == 0 || (i - iNewest + 10000) % 10000 < 5000)
               iNewest = i;
         }
      int iNext = iNewest % 9999 + 1;
      File ring = new File(work.getParentFile(), strRing + String.format("%04d", iNext) + ".dat");
      try
      {
         return work.renameTo(ring) && work.createNewFile();
      }
      catch (IOException ex)
      {
         return false;
      }
   }

   private void serveClock(Socket socket)
   {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try (socket; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream())
      {
         Writer writer = new OutputStreamWriter(out, StandardCharsets.US_ASCII);
         StringBuilder sbLine = new StringBuilder();
         for (int c = in.read(); c != -1; c = in.read())
         {
            if (c != '\r')
            {
               sbLine.append((char) c);
               continue;
            }
            String strLine = sbLine.toString().trim();
            sbLine.setLength(0);
            if (strLine.equals("$RRTC"))
               writer.write("=" + sdf.format(new Date(System.currentTimeMillis() + lOffset)) + "\r\n");
            else if (strLine.startsWith("$WRTC"))
            {
               try
               {
                  lOffset = sdf.parse(strLine.substring(5).trim()).getTime() - System.currentTimeMillis();
                  writer.write("ACK\r\n");
               }
               catch (ParseException ex)
               {
                  writer.write("NAK\r\n");
               }
            }
            else
               writer.write("NAK\r\n");
            writer.flush();
         }
      }
      catch (IOException ex)
      {}
   }

   public static void main(String[] args) throws IOException
   {
      if (args.length < 1 || !new File(args[0]).isDirectory())
      {
         System.err.println("usage: LoggerStandIn <folder> [ftp port, 21] [clock port, 10000]");
         System.exit(2);
      }
      LoggerStandIn logger = new LoggerStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 21,
         args.length > 2 ? Integer.parseInt(args[2]) : 10000);
      logger.start();
      System.out.println("logger stand-in serves " + args[0] + " on 127.0.0.1");
   }
}
