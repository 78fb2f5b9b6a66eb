// Stand-in for a daytime server (TCP port 13), the time server TimeServerSync asks: it answers
// each connection with one line holding the current UTC time as "YY-MM-DD HH:MM:SS" tokens and
// closes it. It listens on 127.0.0.1 only; the port is 13 unless given as the first argument.
package daytime;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class DaytimeServer extends Thread
{
   private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yy-MM-dd HH:mm:ss");

   private final ServerSocket server;

   public DaytimeServer(int port) throws IOException
   {
      server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
      setDaemon(true);
   }

   @Override
   public void run()
   {
      while (!server.isClosed())
      {
         try (Socket socket = server.accept())
         {
            String line = ZonedDateTime.now(ZoneOffset.UTC).format(FORMAT) + " UTC\r\n";
            socket.getOutputStream().write(line.getBytes(StandardCharsets.US_ASCII));
         }
         catch (IOException ex)
         {
            // closed, or the client went away: serve the next one
         }
      }
   }

   public void close() throws IOException
   {
      server.close();
   }

   public static void main(String[] args) throws IOException
   {
      new DaytimeServer(args.length > 0 ? Integer.parseInt(args[0]) : 13).run();
   }
}
