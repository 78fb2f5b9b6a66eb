package de.belvirex.adlm.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies streams to files and counts the bytes written across all calls until resetTransferSize().
 */
public class FileSaver 
{
	private long lBytesWritten = 0;
	
	/**
	 * Saves a stream to file
	 * @param file path to file
	 * @throws IOException
	 */
	public void saveToFile(InputStream stream, String file) throws IOException
	{
		saveToFile(stream, new File(file), false);
	}
	
	/**
	 * Saves a stream to file
	 * @param file path to file
	 * @throws IOException 
	 */
	public void saveToFile(InputStream stream, String file, boolean append) throws IOException 
	{
		saveToFile(stream, new File(file), append);
	}
	
	/**
	 * Saves a stream to file
	 * @param file destination file
	 * @throws IOException
	 */
	public void saveToFile(InputStream stream, File file) throws IOException
	{
		saveToFile(stream, file, false);
	}
	
	/**
	 * Saves a stream to file
	 * @param file destination file
	 * @throws IOException 
	 */
	public void saveToFile(InputStream stream, File file, boolean append) throws IOException 
	{
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file, append));
	    BufferedInputStream in = new BufferedInputStream(stream);
	    try 
	    {
	    	byte[] buffer = new byte[1024];
	    	int length;
		    // read() returns -1 only at end of stream; each chunk holds at most 1024 bytes.
		    while ((length = in.read(buffer, 0, buffer.length)) >= 0) 
		    {
		    	out.write(buffer, 0, length);
		    	lBytesWritten += length;
		    }
	    }
	    finally
	    {
	    	// Both streams are closed, including the caller's stream.
	    	out.close();
	    	in.close();
	    }
	}
	
	/**
	 * Get the size written since the last reset
	 * @return written size in bytes
	 */
	public long getTransferSize()
	{
		return lBytesWritten;
	}
	
	
	/**
	 * Reset the written size counter
	 */
	public void resetTransferSize()
	{
		lBytesWritten = 0;
	}
}
