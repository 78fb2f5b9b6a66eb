/*
 * Reads files from an FTP server for the plugin framework, with connection settings taken from the
 * XML node the plugin was given. On first use, readData opens a connection through connectFtp,
 * then lists and filters the remote directory, totals the file sizes for getTransferSizeMax and
 * returns an InputStreamIterator that opens each file over that same connection. The connection
 * stays in the ftp field across calls until notifyTransferFinished disconnects and clears it, so
 * deleteSource has to run before that. createDefaultNode, getLabelKey and getFieldType describe
 * the configuration tags for editing.
 */
package de.belvirex.adlm.ftp;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DownloadFilter;
import de.belvirex.adlm.connection.Report;
import de.belvirex.adlm.plugin.PluginDataReader;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPFile;

public class FtpReader extends PluginDataReader
{
   protected static final boolean DEBUG = false;
   /**
    * Shared by readData, deleteSource and the returned iterators; null means the next readData
    * call connects anew.
    */
   protected JakartaFtpWrapper ftp = null;
   /**
    * Total byte size of the last non-empty download list; it stays -1 until such a list has been
    * seen.
    */
   protected long lTransferSizeMax = -1;

   /**
    * Requires the plugin node to be set and throws IOException if it is missing or the login
    * fails, otherwise it sets the transfer mode and binary type and then enters the optional
    * remote directory.
    */
   protected JakartaFtpWrapper connectFtp() throws IOException
   {
      if (getNode() == null)
         throw new IOException("Zugangsdaten fuer die Ftp-Verbindung wurden nicht gesetzt");
      JakartaFtpWrapper ftp = new JakartaFtpWrapper();
      if (!ftp.connectAndLogin(getNode().get("servername").getInnerText(),
         getNode().get("user").getInnerText(),
         getNode().get("pwd").getInnerText()))
         throw new IOException("Verbindungsaufbau zum Ftp-Server fehlgeschlagen");
      // "1" selects passive mode and any other value selects active mode, which matches the option
      // order combo_active|combo_passive in getFieldType.
      boolean isPassive = getNode().get("activepassive").getInnerText().equals("1");
      ftp.setPassiveMode(isPassive);
      ftp.binary();
      String strRemoteDir = null;
      // A missing or unreadable remote tag counts as no directory, so the server's starting
      // directory is kept.
      try
      {
         strRemoteDir = getNode().get("remote").getInnerText();
      }
      catch (Exception e)
      {}
      if ((strRemoteDir != null) && (strRemoteDir.length() > 0))
      {
         // A failed change is only reported; the connection is still returned and later listings
         // use the directory left after login.
         if (!ftp.changeWorkingDirectory(strRemoteDir))
         {
            reportCouldNotChangeFTPDir();
         }
      }
      return ftp;
   }

   private void reportCouldNotChangeFTPDir()
   {
      Report.add(AdlmDictionary.translate("report_ftp_dir_change_failed"),Report.REPORT_TYPE_IMPORTANT);  	
   }

   public Iterator<InputStream> readData(ConnectionInfo conInf) throws IOException
   {
      // The connection name is read from the grandparent of the plugin node and scopes the
      // DownloadFilter.
      String strConnectionName = getNode().getParent().getParent().get("connection_name").getInnerText();
      DownloadFilter filter = new DownloadFilter(strConnectionName);
      if (ftp == null)
         ftp = connectFtp();
      // download_age must parse as a long, otherwise NumberFormatException ends the call before
      // any listing.
      long lDownloadAge = Long.parseLong(getNode().get("download_age").getInnerText());
      LinkedList<FTPFile> llDownloads = filter.filterDownloads(ftp.listFiles(), lDownloadAge);
      // The sizes are summed with a separate iterator so that the list is walked again from the
      // start for the streams.
      setTransferSizeMax(llDownloads.iterator());
      return new InputStreamIterator(llDownloads.iterator(), ftp, conInf);
   }

   /**
    * Example: files of 100 and 250 bytes give 350, while an empty list or files of size zero only
    * leave the previous value in place.
    */
   protected void setTransferSizeMax(Iterator<FTPFile> itDownloads)
   {
      long lTransferSizeMax = 0;
      while (itDownloads.hasNext())
         lTransferSizeMax += itDownloads.next().getSize();	  
      if (lTransferSizeMax>0)
         this.lTransferSizeMax  = lTransferSizeMax;
   }

   public void deleteSource(String strFileName)
   {
      try
      {
         ftp.deleteFile(strFileName);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   public long getTransferSizeMax()
   {
      return this.lTransferSizeMax;
   }

   /**
    * If completeStreamCommand fails, the error is ignored so disconnect still runs, and clearing
    * the field makes the next readData reconnect.
    */
   public void notifyTransferFinished(boolean success)
   {
      try
      {
         if (ftp != null)
         {
            try
            {
               ftp.completeStreamCommand();
            }
            catch (IOException e)
            {}
            ftp.disconnect();
            ftp = null;
         }
      }
      catch (IOException e)
      {}
   }

   public String getName()
   {
      return "ftp_reader";
   }

   public XMLNode createDefaultNode()
   {
      XMLNode xDefault = new XMLNode("data_reader");
      XMLNode xName = new XMLNode("name", getName());
      xDefault.addNode(xName);
      XMLNode xServerName = new XMLNode("servername", "1.1.1.1");
      xDefault.addNode(xServerName);
      XMLNode xUser = new XMLNode("user", "username");
      xDefault.addNode(xUser);
      XMLNode xPassword = new XMLNode("pwd", "password");
      xDefault.addNode(xPassword);
      XMLNode xRemoteDir = new XMLNode("remote", "");
      xDefault.addNode(xRemoteDir);
      XMLNode xActivePassive = new XMLNode("activepassive", "0");
      xDefault.addNode(xActivePassive);
      // -1 * 1000 * 60 * 60 evaluates to -3600000 in int arithmetic and is stored as that string,
      // which readData parses with Long.parseLong.
      XMLNode xDownloadAge = new XMLNode("download_age", Integer.toString(-1 * 1000 * 60 * 60));
      xDefault.addNode(xDownloadAge);
      XMLNode xDeleteSource = new XMLNode("delete_source", "0");
      xDefault.addNode(xDeleteSource);
      return xDefault;
   }

   /**
    * Unknown tags, including name, give null.
    */
   public String getLabelKey(String strTagName)
   {
      if ("servername".equals(strTagName)) return "servername";
      if ("user".equals(strTagName)) return "username";
      if ("pwd".equals(strTagName)) return "password";
      if ("remote".equals(strTagName)) return "remote_directory";
      if ("activepassive".equals(strTagName)) return "activepassive";
      if ("download_age".equals(strTagName)) return "download_age";
      if ("delete_source".equals(strTagName)) return "delete_source";
      return null;
   }

   public String getFieldType(String strTagName)
   {
      if ("servername".equals(strTagName)) return "nonemtpytxt";
      if ("user".equals(strTagName)) return "nonemtpytxt";
      if ("pwd".equals(strTagName)) return "password";
      if ("remote".equals(strTagName)) return "txt";
      // The combo entries map to the stored values by position, so "0" is active and "1" is
      // passive.
      if ("activepassive".equals(strTagName)) return "langcombo:combo_active|combo_passive";
      if ("download_age".equals(strTagName)) return "datetime";
      if ("delete_source".equals(strTagName)) return "langcombo:combo_off|combo_on";
      return null;
   }

   public FtpReader()
   {}

   /**
    * createDefaultNode is called virtually here, so a subclass such as UpdateReader supplies its
    * own defaults.
    */
   public FtpReader(XMLNode xPluginNode)
   {
      xPluginNode.update(createDefaultNode());
      this.xPluginNode = xPluginNode;
   }
}
