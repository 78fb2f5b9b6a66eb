package de.belvirex.adlm;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Waiting for work the program hands to other threads or processes, and a server on 127.0.0.1
 * that answers one connection with a given text.
 */
public final class Async
{
   private Async()
   {}

   /** A condition on state that other threads change; a failure while reading it counts as not yet. */
   public interface Condition
   {
      boolean holds() throws Exception;
   }

   public static void until(Condition condition, String what) throws InterruptedException
   {
      for (int s = 0; s < 100; s++)
      {
         try
         {
            if (condition.holds())
               return;
         }
         catch (InterruptedException ex)
         {
            throw ex;
         }
         catch (Exception ex)
         {
            // read again in the next round
         }
         Thread.sleep(100);
      }
      fail("timed out waiting for " + what);
   }

   public static ServerSocket answerOnce(int port, String reply) throws IOException
   {
      ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
      Thread thread = new Thread(() -> {
         try (server; Socket socket = server.accept())
         {
            socket.getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
            socket.shutdownOutput();
            socket.getInputStream().readAllBytes();
         }
         catch (IOException ex)
         {
            // the test sees what the client got
         }
      });
      thread.setDaemon(true);
      thread.start();
      return server;
   }
}
