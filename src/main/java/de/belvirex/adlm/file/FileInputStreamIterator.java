/*
 * Turns an iterator of files into buffered input streams, one per next() call. Each call records
 * the file's name and path in the shared ConnectionInfo as "filename_in" and "filepath_in" for
 * later steps. The file last returned by next() stays current, and that is the file
 * backupCurrentFile moves into a "backup" subfolder, so a backup must follow a call to next().
 */
package de.belvirex.adlm.file;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DateFormatFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Iterator;

public class FileInputStreamIterator implements Iterator<InputStream>
{
	private Iterator<File> itFiles = null;
	private ConnectionInfo conInf = null;
	private File currentFile = null;
	
	
	@Override
	public boolean hasNext()
	{
		return itFiles.hasNext();
	}
	
	@Override
	public InputStream next()
	{
		InputStream result = null;		
		currentFile = itFiles.next();
		// The properties are set before the stream is opened, so they name the file even when
		// opening fails.
		conInf.setProp("filename_in", currentFile.getName());
		conInf.setProp("filepath_in", currentFile.toString());
		
		try {
			result = new BufferedInputStream(new FileInputStream(currentFile));
		}
		catch (IOException ex)
		{
			// When opening fails, the stack trace is printed and null is returned instead of an
			// exception, so callers get null for that file.
			ex.printStackTrace();
		}
		
		return result; 
	}
	
	public File getCurrentFile()
	{
		return currentFile;
	}
	
	public void backupCurrentFile()
	{
		if (currentFile == null) { return; }
		File dirBackup = new File(currentFile.getParent() + File.separator + "backup");
		File fileBackup = new File(dirBackup.getPath() + File.separator + currentFile.getName());
		
		if (!dirBackup.exists()) { dirBackup.mkdir(); }		
    	// Example: if "backup/a.csv" already exists, the target becomes
    	// "backup/a.<yyyyMMddHHmmss>.csv"; every dotted part except the last is rejoined, so only
    	// the final extension moves after the timestamp.
    	if (fileBackup.exists()) 
    	{
    		// Insert a timestamp before the file extension to avoid overwriting an existing backup
    		SimpleDateFormat sdf = DateFormatFactory.create("yyyyMMddHHmmss");
    		String[] split = fileBackup.toString().split("\\.", -1);
    		StringBuilder sb = new StringBuilder();
    		for (int s = 0 ; s < split.length-1 ; s++)
    		{
    			if (s > 0) { sb.append("."); }
    			sb.append(split[s]);
    		}
    		sb.append(".");
    		sb.append(sdf.format(System.currentTimeMillis()));
    		sb.append(".");
    		sb.append(split[split.length-1]);
    		
    		fileBackup = new File(sb.toString());
    	}
		
		currentFile.renameTo(fileBackup);
	}
	
	@Override
	public void remove() {}
	
	
	/*
	 **********************************************************************************
	 * Constructors
	 **********************************************************************************
	 */
	public FileInputStreamIterator(Iterator<File> itFiles, ConnectionInfo conInf)
	{
		this.itFiles = itFiles;
		this.conInf = conInf;
	}

}
