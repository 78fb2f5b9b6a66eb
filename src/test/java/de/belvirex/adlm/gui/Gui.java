package de.belvirex.adlm.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.belvirex.adlm.WorkDir;
import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.xml.ProjectFileUpdater;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLDecoder;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Drives the screens on the event thread and answers their option dialogs, as a user would. */
public final class Gui
{
   public interface Step { void run() throws Exception; }

   private Gui() {}

   /** A fresh installation in the scratch working directory, with the main frame up. */
   public static void start() throws Exception
   {
      WorkDir.reset();
      XML.create("projects", ProjectFileUpdater.create());
      edt(AdlMMainFrame::new);
   }

   /** The database screen points the program at an in-memory H2 database holding these channels of one location. */
   public static void channels(String location, String... names) throws Exception
   {
      String url = "jdbc:h2:mem:adlm;DB_CLOSE_DELAY=-1;MODE=MSSQLServer";
      try (Connection con = DriverManager.getConnection(url, "sa", ""))
      {
         con.createStatement().execute("CREATE SCHEMA adlmx; CREATE TABLE adlmx.channels (id INT IDENTITY(1,1) PRIMARY KEY,"
               + " location VARCHAR(256), name VARCHAR(256), unit VARCHAR(16), type INT, bitsize INT)");
         PreparedStatement ps = con.prepareStatement("INSERT INTO adlmx.channels (location, name) VALUES (?, ?)");
         for (String name : names)
         {
            ps.setString(1, location);
            ps.setString(2, name);
            ps.execute();
         }
      }
      AdlMContent db = select(de.belvirex.adlm.gui.tree.AdlMTEDatabase.class);
      type(db, 1, url);
      type(db, 3, "");
      click(db, "button_apply");
   }

   public static void edt(Step step) throws Exception
   {
      Exception[] failure = new Exception[1];
      SwingUtilities.invokeAndWait(() -> { try { step.run(); } catch (Exception ex) { failure[0] = ex; } });
      if (failure[0] != null) throw failure[0];
   }

   /** Answers the next option dialog with the given value; completes with its message (null if none came). */
   public static CompletableFuture<String> answer(Object value)
   {
      return answer(value, pane -> {});
   }

   /** As answer(value), after the given step has filled the dialog. */
   public static CompletableFuture<String> answer(Object value, Consumer<JOptionPane> fill)
   {
      CompletableFuture<String> message = new CompletableFuture<>();
      Thread t = new Thread(() -> {
         for (int i = 0; i < 200 && !message.isDone(); i++)
         {
            for (Window w : Window.getWindows())
            {
               JOptionPane pane = w instanceof JDialog && w.isShowing() ? de.belvirex.adlm.Gui.find(w, JOptionPane.class, p -> true) : null;
               if (pane != null && !message.isDone())
               {
                  message.complete(String.valueOf(pane.getMessage()));
                  SwingUtilities.invokeLater(() -> { fill.accept(pane); pane.setValue(value); });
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

   /** Presses the button labelled with the translated key. */
   public static void click(Container c, String key) throws Exception
   {
      AbstractButton b = de.belvirex.adlm.Gui.find(c, AbstractButton.class, a -> AdlmDictionary.translate(key).equals(a.getText()));
      if (b == null)
         throw new AssertionError("no button " + key);
      edt(b::doClick);
   }

   /** Runs a menu item: menu 1 location, 2 connection, 3 export mapping; item 0 create, 1 delete. */
   public static void menu(int menu, int item) throws Exception
   {
      JMenuItem mi = AdlMMainFrame.myAdlMMainFrame.getJMenuBar().getMenu(menu).getItem(item);
      edt(mi::doClick);
   }

   /** Selects the node reached by labels or element classes, each searched below the one before. */
   public static AdlMContent select(Object... path) throws Exception
   {
      JTree tree = de.belvirex.adlm.Gui.find(AdlMMainFrame.myAdlMTree, JTree.class, t -> true);
      DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree.getModel().getRoot();
      for (Object element : path)
         n = Collections.list(n.depthFirstEnumeration()).stream().map(DefaultMutableTreeNode.class::cast)
               .filter(c -> element.equals(c.toString()) || element.equals(c.getUserObject().getClass()))
               .findFirst().orElseThrow(() -> new AssertionError("no tree node " + element));
      TreePath tp = new TreePath(n.getPath());
      edt(() -> tree.setSelectionPath(tp));
      return AdlMMainFrame.myContent;
   }

   public static AdlMContent shown()
   {
      return AdlMMainFrame.myContent;
   }

   public static void type(AdlMContent c, int field, String text) throws Exception
   {
      AdlMDataField df = c.getDataFields().get(field);
      edt(() -> ((JTextComponent) df.getDataFields().getFirst()).setText(text));
   }

   public static void choose(AdlMContent c, int field, int index) throws Exception
   {
      AdlMDataField df = c.getDataFields().get(field);
      edt(() -> ((JComboBox<?>) df.getDataFields().getFirst()).setSelectedIndex(index));
   }

   public static String text(AdlMContent c, int field)
   {
      return c.getDataFields().get(field).getData();
   }

   /** Apply that refuses the entry: the message comes, nothing is saved. */
   public static void applyRefused(AdlMContent c) throws Exception
   {
      CompletableFuture<String> refused = answer(JOptionPane.OK_OPTION);
      click(c, "button_apply");
      assertEquals(AdlmDictionary.translate("invalid_fields"), message(refused));
   }

   /** The settings file as a restarted program reads it. */
   public static XMLNode saved(String name) throws Exception
   {
      return new XMLDecoder().decode("settings/" + name + ".xml");
   }
}
