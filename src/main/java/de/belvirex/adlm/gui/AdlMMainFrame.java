/*
 * Starts the application and holds its main window, with the tree, the status report and the
 * content panel exposed through static fields so that other classes can reach them. main sends
 * stderr to a log file, moves old settings files into the settings directory, loads the projects
 * and registers a hook that saves them on exit, then builds the frame. The constructor loads the
 * language from the config, lays out the frame, shows it and starts the ConnectionManager. Closing
 * the frame ends the process.
 */
package de.belvirex.adlm.gui;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.ConnectionManager;
import de.belvirex.adlm.connection.DateFormatFactory;
import de.belvirex.adlm.connection.Report;
import de.belvirex.adlm.connection.Version;
import de.belvirex.adlm.file.OldFileRemover;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.menu.AdlMMenuBar;
import de.belvirex.adlm.gui.status.AdlMStatusReport;
import de.belvirex.adlm.gui.tree.AdlMTree;
import de.belvirex.adlm.mssql.TableChannelsCache;
import de.belvirex.adlm.xml.ProjectFileUpdater;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class AdlMMainFrame extends JFrame 
{
   // Allgemeines
   public static final long serialVersionUID = 42L;
   /**
    * 30 days in milliseconds, which is 2592000000, and the long literals keep the product from
    * overflowing int.
    */
   public static final long ERROR_LOG_KEEP_TIME = 1000L * 60L * 60L * 24L * 30L;

   // Hauptdaten
   public static AdlMMainFrame myAdlMMainFrame = null;
   public static AdlMTree myAdlMTree = null;
   public static AdlMContent myContent = null;
   public static JPanel myContentFrame = null;
   public static AdlMStatusReport myStatus = null;
   public static ConnectionManager myConnectionManager = null;
   public static String currentLanguage = null;

   // allg. Darstellungswerte
   private static final int iBorderInsets = 10;

   // Sonderdarstellungen
   private static final boolean bStartWithFullScreen = true;

   /**
    * This returns early if the language is unchanged; otherwise it saves the choice to the config,
    * rebuilds the title and menu from that language's XML, and tells the tree and status panels to
    * refresh. Any failure is only printed.
    */
   public static synchronized void setLanguage(String strLanguage)
   {
      try
      {
         if (strLanguage.equals(currentLanguage))
            return;
         currentLanguage = strLanguage;
         XML.load("config").get("language").setInnerText(strLanguage);
         XML.save("config");
         myAdlMMainFrame.setTitle(XML.load(strLanguage).get("title").getInnerText());
         myAdlMMainFrame.setJMenuBar(new AdlMMenuBar(XML.load(strLanguage).get("menu")));
         myAdlMMainFrame.getJMenuBar().updateUI();
         myAdlMTree.notifyLanguageChange();
         myStatus.notifyLanguageChange();		   
      }
      catch (Exception ex)
      {
         reportException(ex);
      }
   }

   public static synchronized void reportException(Exception ex)
   {
      ex.printStackTrace();
   }

   /**
    * Null shows an empty panel, and myContent always tracks what is shown because updateContent
    * forwards to it.
    */
   public void showContent(AdlMContent newContent)
   {
      myContentFrame.removeAll();
      myContentFrame.setLayout(new BorderLayout());
      if (newContent == null)
         myContentFrame.add(new JPanel(), BorderLayout.CENTER);
      else
      {
         myContentFrame.add(newContent, BorderLayout.CENTER);
         newContent.setBorder(new EmptyBorder(iBorderInsets, 0, iBorderInsets, iBorderInsets));
      }
      myContent = newContent;
      myContentFrame.updateUI();
   }

   public void updateContent()
   {
      myContent.updateContent();
   }

   protected JLabel createLogo(String strFileName)
   {
      // The factory methods below return null if construction throws.
      JLabel component = null;
      try
      {
         component = new JLabel(new ImageIcon(strFileName));
         component.setBorder(BorderFactory.createEmptyBorder(10, 40, 10, 40));
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      return component;
   }

   protected AdlMTree createTree()
   {
      AdlMTree component = null;
      try
      {
         component = new AdlMTree();
         component.setBorder(new EmptyBorder(0, 10, 10, 10));
      } catch (Exception ex) {
         ex.printStackTrace();  
      }
      return component;
   }

   protected AdlMStatusReport createStatus() {
      AdlMStatusReport component = null;
      try
      {
         component = new AdlMStatusReport();
         component.setBorder(new EmptyBorder(0, 10, 10, 10));
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      return component;
   }

   public AdlMMainFrame()
   {
      super();
      try
      {
         // The config root is adl_m, and the language tag defaults to german; the file is saved
         // only when that tag was just added.
         XMLNode xConfig = XML.create("config", new XMLNode("adl_m"));
         XMLNode xLanguage = xConfig.get("language", "german");
         if (xLanguage.wasJustCreated())
            XML.save("config");
         currentLanguage = xLanguage.getInnerText();
         setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
         // Set early because setLanguage and the dialogs refer to this frame through the static
         // field.
         myAdlMMainFrame = this;
         int iXFrame = 974;
         int iYFrame = 718;
         setSize(iXFrame, iYFrame);
         int iXScreen = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
         int iYScreen = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
         // Centers the frame with 30 pixels subtracted from the height, e.g. a 1920x1080 screen
         // gives (473, 166).
         setLocation((iXScreen - iXFrame) / 2, (iYScreen - iYFrame - 30) / 2);
         setIconImage(new ImageIcon("images/adlm.png").getImage());
         setTitle(AdlmDictionary.translate("title"));
         setJMenuBar(new AdlMMenuBar(XML.load(currentLanguage).get("menu")));

         JPanel jpWest = new JPanel(new BorderLayout());
         getContentPane().setLayout(new BorderLayout());
         getContentPane().add(jpWest, BorderLayout.WEST);
         getContentPane().add(myContentFrame = new JPanel(), BorderLayout.CENTER);
         getContentPane().add(myStatus = createStatus(), BorderLayout.SOUTH);
         // The status panel receives Report messages, including failed FTP directory changes.
         Report.addReportListener(myStatus);
         jpWest.add(createLogo("images/logo.png"), BorderLayout.NORTH);
         jpWest.add(myAdlMTree = createTree(), BorderLayout.CENTER);

         myConnectionManager = new ConnectionManager();
         if (bStartWithFullScreen)
            setExtendedState(MAXIMIZED_BOTH);
         myAdlMTree.selectOverviewDownload();
         setVisible(true);
         // The connection manager starts only after the frame is visible and the tree selection
         // has been made.
         myConnectionManager.start();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public void processWindowEvent(WindowEvent e)
   {  
      // On the server version, closing needs a confirmation, and cancelling drops the event so the
      // window stays open.
      if ((e.getID() == WindowEvent.WINDOW_CLOSING) && (Version.isServerVersion()))
      {
         try
         {
            int iWarningResult = JOptionPane.showConfirmDialog(
               AdlMMainFrame.myAdlMMainFrame, AdlmDictionary.translate("really_exit_program"),
               AdlmDictionary.translate("attention"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if (iWarningResult == JOptionPane.OK_OPTION)
               super.processWindowEvent(e);
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
      }
      else
         super.processWindowEvent(e);
      // DISPOSE_ON_CLOSE produces WINDOW_CLOSED after disposal, and exiting here runs the shutdown
      // hook that saves the projects.
      if (e.getID() == WindowEvent.WINDOW_CLOSED)
         System.exit(0);
   }
   
   private static void initErrorLog() throws FileNotFoundException
   {
      File dir = new File("log"); 
      if (!dir.exists())
         dir.mkdirs();      
      OldFileRemover.removeOldFiles(dir, ERROR_LOG_KEEP_TIME);
      // Each start gets its own file named to the second, for example 20240101_120000_error.log.
      File errorFile = new File(dir.getName() + File.separator +
         DateFormatFactory.create("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + "_error.log");
      // The file is appended to while under 1 MiB and overwritten once larger.
      FileOutputStream out = new FileOutputStream(errorFile, errorFile.length() < 1024 * 1024);
      System.setErr(new PrintStream(out));
      SimpleDateFormat sdf = DateFormatFactory.create("dd.MM.yyyy HH:mm:ss");
      System.err.println("=================================");
      System.err.println("System start: " + sdf.format(System.currentTimeMillis()));
      System.err.println("=================================");
   }
   
   private static File mkdir(String path)
   {
	   File dir = new File(path);
	   if (!dir.exists())
	      dir.mkdirs();
	   return dir;
   }
   
   /**
    * If the target already exists, the source is deleted instead of moved, so a file already in
    * settings takes precedence.
    */
   private static void move(File from, File to, String file)
   {
	   File f = new File(from.getName() + File.separator + file);
	   File t = new File(to.getName() + File.separator + file);
	   if (f.exists())
	   {
		   if (t.exists())
			   f.delete();
		   else
			   f.renameTo(t);
	   }
   }
   
   /**
    * Moves the five XML files from xml to settings, creating both directories if needed.
    */
   private static void moveSettings()
   {
	   File xml = mkdir("xml");
	   File set = mkdir("settings");
	   move(xml, set, "config.xml");
	   move(xml, set, "english.xml");
	   move(xml, set, "german.xml");
	   move(xml, set, "projects.xml");
	   move(xml, set, "projects_backup.xml");	   
   }

   public static void main(String[] args)
   {
      try
      {
    	 // Runs first so that the stack traces of the later steps land in the log file.
    	 initErrorLog();
    	 moveSettings();
    	 // The files must be moved before the XML directory is switched, or they would not be
    	 // found there.
    	 XML.setXmlDirectory("settings");
    	 OldFileRemover.removeOldFiles("download\\ADL-M_Update\\backup", 20); 
         XML.create("projects", ProjectFileUpdater.create());
         Runtime.getRuntime().addShutdownHook(new Thread()
         {
            public void run()
            {
               try
               {
                  XML.save("projects");
               }
               catch (Exception ex)
               {
                  reportException(ex);
               }
            }
         });
         // A database or look-and-feel failure does not stop startup; the cache stays as it was
         // and the default look and feel remains.
         try {TableChannelsCache.updateCache();} catch (SQLException e) {}
         try {UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");} catch (Exception e) {}
         new AdlMMainFrame();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
}
