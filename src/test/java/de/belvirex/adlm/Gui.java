package de.belvirex.adlm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Finds and drives the windows a test opens, as a user would: clicks are queued on the event
 * thread, so a button that opens a modal dialog does not block the test.
 */
public final class Gui
{
   private Gui()
   {}

   public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test)
   {
      for (Component c : root.getComponents())
      {
         if (type.isInstance(c) && test.test(type.cast(c)))
            return type.cast(c);
         if (c instanceof Container)
         {
            T found = find((Container) c, type, test);
            if (found != null)
               return found;
         }
      }
      return null;
   }

   /** Waits for a showing window that holds a component of the type. */
   public static <T extends Component> T showing(Class<T> type) throws InterruptedException
   {
      Object[] found = new Object[1];
      Async.until(() -> {
         for (Window w : Window.getWindows())
            if (w.isShowing() && (found[0] = type.isInstance(w) ? w : find(w, type, c -> true)) != null)
               return true;
         return false;
      }, "a window with a " + type.getSimpleName());
      return type.cast(found[0]);
   }

   /** Adds the text of every label under c, in layout order, to out. */
   public static void labels(Container c, List<String> out)
   {
      for (Component child : c.getComponents())
      {
         if (child instanceof JLabel)
            out.add(((JLabel) child).getText());
         if (child instanceof Container)
            labels((Container) child, out);
      }
   }

   public static void click(Container root, String text)
   {
      AbstractButton b = find(root, AbstractButton.class, c -> text.equals(c.getText()));
      SwingUtilities.invokeLater(b::doClick);
   }

   /** Answers the next option pane: with the input for an input dialog, else with the option. */
   public static void answer(Object input, int option) throws Exception
   {
      JOptionPane pane = showing(JOptionPane.class);
      SwingUtilities.invokeAndWait(() -> {
         if (input != null)
            pane.setInputValue(input);
         pane.setValue(option);
      });
      Async.until(() -> !pane.isShowing(), "the dialog closed");
   }
}
