package de.belvirex.adlm.gui;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.xml.XMLDecoder;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the screens on the event thread and answers their option dialogs, as a user would. */
public final class Gui
{
   public interface Step { void run() throws Exception; }

   private Gui() {}

   public static void edt(Step step) throws Exception
   {
      Exception[] failure = new Exception[1];
      SwingUtilities.invokeAndWait(() -> { try { step.run(); } catch (Exception ex) { failure[0] = ex; } });
      if (failure[0] != null) throw failure[0];
   }

   /** Answers the next option dialog with the given value; completes with its message (null if none came). */
   public static CompletableFuture<String> answer(Object value)
   {
      CompletableFuture<String> message = new CompletableFuture<>();
      Thread t = new Thread(() -> {
         for (int i = 0; i < 200 && !message.isDone(); i++)
         {
            for (Window w : Window.getWindows())
            {
               JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class, null) : null;
               if (pane != null && !message.isDone())
               {
                  message.complete(String.valueOf(pane.getMessage()));
                  SwingUtilities.invokeLater(() -> pane.setValue(value));
               }
            }
            try { Thread.sleep(50); } catch (InterruptedException ex) { return; }
         }
         message.complete(null);
      });
      t.setDaemon(true);
      t.start();
      return message;
   }

   public static String message(CompletableFuture<String> answered) throws Exception
   {
      return answered.get(15, TimeUnit.SECONDS);
   }

   /** Finds the first component of the type (with the given text, if not null) under the container. */
   @SuppressWarnings("unchecked")
   public static <T extends Component> T find(Container c, Class<T> type, String text)
   {
      for (Component child : c.getComponents())
      {
         if (type.isInstance(child) && (text == null || text.equals(child instanceof AbstractButton
               ? ((AbstractButton) child).getText() : ((JTextComponent) child).getText())))
            return (T) child;
         if (child instanceof Container)
         {
            T found = find((Container) child, type, text);
            if (found != null)
               return found;
         }
      }
      return null;
   }

   /** Presses the button labelled with the translated key. */
   public static void click(Container c, String key) throws Exception
   {
      AbstractButton b = find(c, AbstractButton.class, AdlmDictionary.translate(key));
      if (b == null)
         throw new AssertionError("no button " + key);
      edt(b::doClick);
   }

   /** The settings file as a restarted program reads it. */
   public static XMLNode saved(String name) throws Exception
   {
      return new XMLDecoder().decode("settings/" + name + ".xml");
   }
}
