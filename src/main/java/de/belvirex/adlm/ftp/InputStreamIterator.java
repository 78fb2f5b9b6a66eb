/*
 * Turns a list of remote FTP files into input streams one at a time, retrieving each file over a
 * shared connection and recording its names in the ConnectionInfo before the stream is opened.
 */
package de.belvirex.adlm.ftp;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DownloadFilter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.commons.net.ftp.FTPFile;

public class InputStreamIterator implements Iterator<InputStream>
{
   private Iterator<FTPFile> itFiles = null;
   private JakartaFtpWrapper ftp = null;
   private ConnectionInfo conInf = null;

   public boolean hasNext()
   {
      return itFiles.hasNext();
   }

   public InputStream next()
   {
      InputStream result = null;
      // The three properties are set before retrieval, so they name the current file even when
      // opening its stream fails.
      FTPFile nextFile = itFiles.next();
      conInf.setProp("filename_in",nextFile.getName());	  
      conInf.setProp("filepath_in",nextFile.getName());	  
      conInf.setProp("filename_backup",DownloadFilter.getLocalFileName(nextFile));
      try
      {
         // All streams come from the one connection passed in, and if retrieval throws, the stack
         // trace is printed and null is returned.
         result = new BufferedInputStream(ftp.retrieveFileStream(nextFile.getName()));
      } 
      catch (IOException ex)
      {
         ex.printStackTrace();
      }
      return result;  	
   }

   public void remove()
   {}

   public InputStreamIterator(Iterator<FTPFile> itFiles, JakartaFtpWrapper ftp, ConnectionInfo conInf)
   {
      this.itFiles = itFiles;
      this.ftp = ftp;
      this.conInf = conInf;
   }
}
