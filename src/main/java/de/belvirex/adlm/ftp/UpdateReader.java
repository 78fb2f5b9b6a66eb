/*
 * Reads update files through the FtpReader machinery, but with an UpdateFilter that takes no age
 * limit and a connection name taken from the ConnectionInfo instead of the node tree. Its default
 * node has no download_age or delete_source tags, which is why readData here never parses an age.
 */
package de.belvirex.adlm.ftp;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.UpdateFilter;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPFile;

public class UpdateReader extends FtpReader 
{
   public Iterator<InputStream> readData(ConnectionInfo conInf) throws IOException
   {
      // Unlike FtpReader, this does not walk up from the plugin node, so it works for nodes
      // outside a connection tree.
      String strConnectionName = conInf.getProp("connection_name");
      UpdateFilter filter = new UpdateFilter(strConnectionName);
      if (ftp == null)
         ftp = connectFtp();
      // The listing is filtered by name and connection only, with no age argument.
      LinkedList<FTPFile> llDownloads = filter.filterDownloads(ftp.listFiles());
      setTransferSizeMax(llDownloads.iterator());
      return new InputStreamIterator(llDownloads.iterator(), ftp, conInf);
   }

   public String getName()
   {
      return "update_reader";
   }

   /**
    * Since FtpReader's constructor calls this method, these defaults are the ones handed to update
    * for an UpdateReader node.
    */
   public XMLNode createDefaultNode()
   {
      XMLNode xDefault = new XMLNode("data_reader");
      XMLNode xName = new XMLNode("name", getName());
      xDefault.addNode(xName);
      XMLNode xServerName = new XMLNode("servername", "203.0.113.10");
      xDefault.addNode(xServerName);
      XMLNode xUser = new XMLNode("user", "<update-user>");
      xDefault.addNode(xUser);
      XMLNode xPassword = new XMLNode("pwd", "<update-password>");
      xDefault.addNode(xPassword);
      XMLNode xRemoteDir = new XMLNode("remote", "/adlm");
      xDefault.addNode(xRemoteDir);
      XMLNode xActivePassive = new XMLNode("activepassive", "0");
      xDefault.addNode(xActivePassive);
      return xDefault;
   }

   public UpdateReader()
   {}

   public UpdateReader(XMLNode xPluginNode)
   {
      super(xPluginNode);
   }
}
