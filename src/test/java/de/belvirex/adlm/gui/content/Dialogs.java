package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.Async;
import de.belvirex.adlm.Gui;
import de.belvirex.adlm.gui.content.data.AdlMChannelField;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.mssql.TableChannelsCache;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Runs a screen action that may open option dialogs and answers each with its first button. */
final class Dialogs
{
   private Dialogs()
   {}

   /** Returns the message of the last dialog shown. */
   static String run(Runnable action) throws Exception
   {
      Thread worker = new Thread(action);
      worker.start();
      String[] message = new String[1];
      Object[] seen = new Object[1];
      while (worker.isAlive())
      {
         SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
            {
               JOptionPane pane = w instanceof JDialog && w.isShowing() ? Gui.find(w, JOptionPane.class, p -> true) : null;
               // A dialog is answered in the round after it was first seen, as a user would: a
               // modal dialog of a worker thread that closes at once can leave that thread
               // waiting for good.
               if (pane != null && pane != seen[0])
                  seen[0] = pane;
               else if (pane != null)
               {
                  message[0] = String.valueOf(pane.getMessage());
                  Object[] options = pane.getOptions();
                  pane.setValue(options == null ? JOptionPane.OK_OPTION : options[0]);
               }
            }
         });
         Thread.sleep(100);
      }
      return message[0];
   }

   /**
    * Picks the channel of a channel field as a user does: the location first, then, once the
    * refill of the channel list (and the selection it makes) is over, the channel; returns when
    * the threads the selection starts have ended.
    */
   static void pick(AdlMDataField field, String strChannelID) throws Exception
   {
      int iID = Integer.parseInt(strChannelID);
      JComboBox<?> location = (JComboBox<?>) field.getDataFields().get(0);
      JComboBox<?> channel = (JComboBox<?>) field.getDataFields().get(1);
      location.setSelectedItem(TableChannelsCache.getLocation(iID));
      settle(AdlMChannelField.class);
      channel.setSelectedItem(TableChannelsCache.getChannelName(iID));
      field.applyChanges();
      settle(AdlMChannelField.class);
   }

   /**
    * Waits until no thread runs that the given screen class or a channel field started; each of
    * them starts the threads it hands work on to before it ends.
    */
   static void settle(Class<?> screen) throws InterruptedException
   {
      Async.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> startedIn(t.getClass(), screen)),
         "the threads of " + screen.getSimpleName() + " to end");
   }

   private static boolean startedIn(Class<?> c, Class<?> screen)
   {
      for (; c != null; c = c.getEnclosingClass())
         if (c == screen || c == AdlMChannelField.class)
            return true;
      return false;
   }
}
