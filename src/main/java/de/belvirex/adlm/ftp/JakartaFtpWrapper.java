package de.belvirex.adlm.ftp;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP client of the readers. A stream opened by retrieveFileStream stays pending until
 * completeStreamCommand, which every further command of this class runs first, so several files
 * can be read, listed and deleted one after another in one session.
 */
public class JakartaFtpWrapper extends FTPClient
{
   private InputStream isPending = null;

   /**
    * Connects to the default FTP port of strHost and logs in; false when the server refuses.
    */
   public boolean connectAndLogin(String strHost, String strUser, String strPassword) throws IOException
   {
      connect(strHost);
      if (FTPReply.isPositiveCompletion(getReplyCode()) && login(strUser, strPassword))
         return true;
      disconnect();
      return false;
   }

   public void setPassiveMode(boolean isPassive)
   {
      if (isPassive)
         enterLocalPassiveMode();
      else
         enterLocalActiveMode();
   }

   public boolean binary() throws IOException
   {
      return setFileType(BINARY_FILE_TYPE);
   }

   /**
    * Asks the logger to close the work file strFileName into its ring.
    */
   public boolean flushFile(String strFileName) throws IOException
   {
      completeStreamCommand();
      return sendSiteCommand("FLUSH " + strFileName);
   }

   /**
    * Closes the stream still open from retrieveFileStream and reads the server's reply to it. Does
    * nothing when no transfer is pending.
    */
   public void completeStreamCommand() throws IOException
   {
      if (isPending == null)
         return;
      InputStream is = isPending;
      isPending = null;
      is.close();
      completePendingCommand();
   }

   @Override
   public InputStream retrieveFileStream(String strRemote) throws IOException
   {
      completeStreamCommand();
      isPending = super.retrieveFileStream(strRemote);
      return isPending;
   }

   @Override
   public FTPFile[] listFiles(String strPathName) throws IOException
   {
      completeStreamCommand();
      return super.listFiles(strPathName);
   }

   @Override
   public boolean deleteFile(String strPathName) throws IOException
   {
      completeStreamCommand();
      return super.deleteFile(strPathName);
   }
}
