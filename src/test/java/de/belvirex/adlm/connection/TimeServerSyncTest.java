/*
 * Tests the clock synchronisation against a daytime server on port 13 at 127.0.0.1. It covers the
 * screen's button, the automatic run through ConnectionManager, an unreachable server, and the
 * parsing of daytime lines. A static proxy listener gathers every report text into one list, which
 * setUp clears before each case. Clock setting is checked through cmd.exe.log, which must hold one
 * date command and one time command.
 */
package de.belvirex.adlm.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belvirex.adlm.Async;
import de.belvirex.adlm.WorkDir;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.gui.content.AdlMContentTimeSync;
import de.belvirex.adlm.xml.ProjectFileUpdater;
import de.belvirex.adlm.xml.XML;

import daytime.DaytimeServer;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TimeServerSyncTest
{
   /**
    * Shared by all cases: the static listener fills it and setUp empties it.
    */
   private static final List<String> reports = new ArrayList<>();

   static
   {
      // The proxy implements ReportListener without a class of its own. Only notifyNewReport calls
      // record their first argument; every other method does nothing.
      Report.addReportListener((ReportListener) Proxy.newProxyInstance(ReportListener.class.getClassLoader(),
         new Class<?>[] {ReportListener.class}, (proxy, method, args) -> {
            if (method.getName().equals("notifyNewReport"))
               reports.add((String) args[0]);
            return null;
         }));
   }

   private final Path cmdLog = Path.of("cmd.exe.log");

   @BeforeEach
   void setUp() throws Exception
   {
      WorkDir.reset();
      XML.create("projects", ProjectFileUpdater.create());
      AdlMMainFrame.currentLanguage = "english";
      // Every case talks to a server on the local machine.
      TimeServerSync.getTimeServerNode().setInnerText("127.0.0.1");
      reports.clear();
   }

   private void awaitDateAndTimeCommands() throws Exception
   {
      // Waits until exactly two command lines are present.
      Async.until(() -> Files.readAllLines(cmdLog).size() == 2, "cmd.exe date and time");
      List<String> commands = new ArrayList<>(Files.readAllLines(cmdLog));
      // Sorting puts the "date" line before the "time" line, since 'd' < 't', whatever order they
      // were written in.
      commands.sort(null);
      assertEquals("date " + new SimpleDateFormat("dd.MM.yyyy").format(new Date()), commands.get(0));
      assertTrue(commands.get(1).matches("time \\d\\d:\\d\\d:\\d\\d"), commands.get(1));
   }

   @Test
   void executeButtonSetsClockFromTimeServerAndReportsDifference() throws Exception
   {
      DaytimeServer server = new DaytimeServer(13);
      server.start();
      try
      {
         new AdlMContentTimeSync(TimeServerSync.getSystemTimeSync()).executeAction(1);
      }
      finally
      {
         server.close();
      }
      awaitDateAndTimeCommands();
      // The last report must end in ": 0 s" or ": 1 s", a difference of at most one second from
      // the local server.
      assertTrue(reports.get(reports.size() - 1).matches(".*: [01] s"), reports.toString());
   }

   @Test
   void automaticSyncRunsWhenDueAndMovesNextTimeOn() throws Exception
   {
      // The sync is due 1.5 s from now. The interval of 3600000 ms is one hour.
      long lDue = System.currentTimeMillis() + 1500;
      TimeServerSync.getSyncAutomaticNode().setInnerText("1");
      TimeServerSync.getNextExecutionNode().setInnerText(Long.toString(lDue));
      TimeServerSync.getExecutionIntervalNode().setInnerText("3600000");
      DaytimeServer server = new DaytimeServer(13);
      server.start();
      ConnectionManager manager = new ConnectionManager();
      manager.start();
      try
      {
         awaitDateAndTimeCommands();
         // The next time must be the due time plus the interval, not the finish time plus the
         // interval.
         Async.until(() -> TimeServerSync.getNextExecutionTime() == lDue + 3600000,
            "the next sync time moved on by the interval");
      }
      finally
      {
         manager.stop();
         server.close();
      }
   }

   @Test
   void unreachableTimeServerIsReportedAndClockLeftAlone() throws Exception
   {
      // No server runs on port 13 in this case, so the connection is refused. syncTime gives -1,
      // reports the refusal and writes no command log.
      assertEquals(-1, TimeServerSync.syncTime());
      assertTrue(reports.get(reports.size() - 1).contains("refused"), reports.toString());
      assertFalse(Files.exists(cmdLog));
   }

   @Test
   void daytimeLineIsParsedAfterEmptyLinesAndWithoutTimeFails() throws Exception
   {
      // The reply opens with an empty line, which must be skipped. The "23-02-25 12:34:56" fields
      // are read as a UTC date and time, giving 2023-02-25T12:34:56Z. The try block closes the
      // socket, so port 13 is free for the second reply.
      try (ServerSocket server = Async.answerOnce(13, "\r\n60000 23-02-25 12:34:56 00 0 0  50.0 UTC(NIST) * \r\n"))
      {
         assertEquals(Instant.parse("2023-02-25T12:34:56Z").toEpochMilli(), TimeServerSync.getUTC());
      }

      Async.answerOnce(13, "Sat Feb 25 12:34:56 2023\r\n");
      // A line without the expected date and time fields must throw ParseException.
      assertThrows(ParseException.class, TimeServerSync::getUTC);
   }
}
