/*
 * Keeps an in-memory cache of parsed XML trees, keyed by a file name without extension. Each tree
 * is read from the configured directory through XMLDecoder on first request and written back
 * through XMLEncoder. All public methods are synchronized on the class and share the directory
 * string and the cache. The "projects" file is handled specially: before its first load, an empty
 * or missing file is restored from a backup. Each of its saves first copies a non-empty file to
 * the backup, and a freshly loaded tree is passed to ProjectFileUpdater.update.
 */
package de.belvirex.adlm.xml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XML 
{
	private static XMLEncoder encoder = new XMLEncoder();
    private static XMLDecoder decoder = new XMLDecoder();
    
	/**
	 * Keys are names without ".xml". Only non-null decoded trees are stored, so a load that
	 * returned null is retried on the next call.
	 */
	private static Map<String,XMLNode> mXMLFiles = Collections.synchronizedMap(new HashMap<String,XMLNode>());
	
	private static String strXmlDirectory = "";
	
	/**
	 * Streams in 1024-byte chunks until read returns -1. The destination is truncated before
	 * writing.
	 */
	private static synchronized void copy(File src, File dst) throws IOException 
	{
	    BufferedInputStream in = new BufferedInputStream(new FileInputStream(src));
	    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(dst));

	    try 
	    {
	      byte[] buffer = new byte[1024];
	      int length;
	      while ((length = in.read(buffer,0,buffer.length)) >= 0)
	       out.write(buffer,0,length);
	    } 
	    finally 
	    {
	      out.close();
	      in.close();
	    }
	  }
	
	private static synchronized void writeBackupOfProjects() throws IOException
	{
		File fProject   = new File(strXmlDirectory + "projects.xml");
		File fBackup = new File(strXmlDirectory + "projects_backup.xml");
		// File.length() is 0 for a missing file as well, so a missing or empty projects.xml never
		// overwrites the backup.
		if (fProject.length() > 0) copy(fProject,fBackup);
	}
	
	private static synchronized void restoreBackupOfProjectsIfNeeded() throws IOException
	{
		File fProject   = new File(strXmlDirectory + "projects.xml");
		File fBackup = new File(strXmlDirectory + "projects_backup.xml");
		// Restores only when projects.xml is missing or empty and the backup has content.
		if (fProject.length() == 0 && fBackup.length() > 0) copy(fBackup,fProject);
	}
	
	public static synchronized void setXmlDirectory(String strDirectory)
	{
		// A null or blank directory becomes "", so paths resolve against the working directory. A
		// trailing separator is added, so "data" becomes "data/" on Unix and names can be
		// concatenated directly.
		strXmlDirectory = strDirectory==null ? "" : strDirectory.trim();
		if (strXmlDirectory.length()>0 && !strXmlDirectory.endsWith(File.separator)) strXmlDirectory = strXmlDirectory+File.separator;
	}
	
	public static synchronized  String getXmlDirectory()
	{
		return strXmlDirectory;
	}
	
	public static synchronized XMLNode load(String strFileName)  throws IOException
	{
		// A cache hit returns the same instance each time, so callers share one mutable tree, and
		// save writes their changes.
		XMLNode n = mXMLFiles.get(strFileName);
		
		if (n==null) 
		{
			if ("projects".equals(strFileName)) restoreBackupOfProjectsIfNeeded();
			
			n = decoder.decode(strXmlDirectory+strFileName+".xml");
			
			if (n!=null)
			{
				mXMLFiles.put(strFileName,n);
				if ("projects".equals(strFileName)) ProjectFileUpdater.update(n);
			}
		}
		return n;
    }
	
	public static synchronized void save(String strFileName) throws IOException
	{
		// Uses the cached tree. If the name is not cached, the file is first loaded from disk and
		// then rewritten with that content.
		XMLNode n = XML.load(strFileName);
		if (n==null) throw new IOException ("missing XML-node for "+strFileName+".xml");
		if ("projects".equals(strFileName)) writeBackupOfProjects();
		encoder.encode(n,strXmlDirectory+strFileName+".xml");
	}
	
	public static synchronized void saveAll() throws IOException
	{
		Iterator<String> itXMLFiles = mXMLFiles.keySet().iterator();
		while (itXMLFiles.hasNext())
		{
			String strXMLFile = itXMLFiles.next();
			XML.save(strXMLFile);
		}
	}
	
	/**
	 * If the file loads, the existing tree wins and xRoot is ignored. A FileNotFoundException
	 * counts as absent: xRoot is then cached and written. A null xRoot returns null without
	 * writing.
	 */
	public static synchronized XMLNode create(String strFileName, XMLNode xRoot) throws IOException
	{
		XMLNode n = null;
		try
		{
			n = XML.load(strFileName);
		}
		catch (FileNotFoundException ex)
		{
		}
		if (n != null) return n;
		if (xRoot != null)
		{
			mXMLFiles.put(strFileName,xRoot);
			XML.save(strFileName);
		}
		return xRoot;
	}
}
