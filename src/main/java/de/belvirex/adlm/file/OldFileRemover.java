package de.belvirex.adlm.file;

import java.io.File;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Deletes regular files in one directory, either by age or by keeping only the newest ones;
 * subdirectories are never touched.
 */
public class OldFileRemover {
	
	/** Default maximum file age in milliseconds (30 days) */
	private static final long lDefMaxAge = 1000L * 60L * 60L * 24L * 30L;
	
	
	/**
	 * Removes all files older than the default maximum age
	 * @param strDirectory Name of target directory, given as a string
	 */
	public static void removeOldFiles(String strDirectory)
	{
		removeOldFiles(new File(strDirectory));
	}
	
	/**
	 * Removes all files older than lMaxAge
	 * @param strDirectory Name of target directory, given as a string
	 * @param lMaxAge The longest file age to keep in milliseconds
	 */
	public static void removeOldFiles(String strDirectory, long lMaxAge)
	{
		removeOldFiles(new File(strDirectory), lMaxAge);
	}
	
	/**
	 * Keeps the iFileCount most recently modified files and deletes all other files
	 * @param strDirectory Name of target directory, given as a string
	 * @param iFileCount Maximum number of files to keep
	 */
	public static void removeOldFiles(String strDirectory, int iFileCount)
	{
		removeOldFiles(new File(strDirectory), iFileCount);
	}
	
	
	/**
	 * Removes all files older than the default maximum age
	 * @param fileDirectory File system representation of target directory
	 */
	public static void removeOldFiles(File fileDirectory)
	{
		removeOldFiles(fileDirectory, lDefMaxAge);
	}
	
	
	/**
	 * Removes all files older than lMaxAge
	 * @param fileDirectory File system representation of target directory
	 * @param lMaxAge The longest file age to keep in milliseconds
	 */
	public static void removeOldFiles(File fileDirectory, long lMaxAge)
	{
		long lCurrentTime = System.currentTimeMillis();
		
		if (fileDirectory != null && fileDirectory.isDirectory()) 
		{
			for (File file : fileDirectory.listFiles())
			{
				if (file.isFile())
				{
					// Age is measured from one time taken at the start, so all files are judged
					// against the same moment.
					if (lCurrentTime - file.lastModified() > lMaxAge)
					{
						// A failed delete is ignored and the remaining files are still processed.
						try { file.delete(); } catch (Exception e) {}
					}
				}
			}
		}
	}
	
	
	/**
	 * Keeps the iFileCount most recently modified files and deletes all other files
	 * @param fileDirectory File system representation of target directory
	 * @param iFileCount Maximum number of files to keep
	 */
	public static void removeOldFiles(File fileDirectory, int iFileCount)
	{
		TreeMap<Long, File> tmFiles = new TreeMap<Long, File>();
				
		if (fileDirectory != null && fileDirectory.isDirectory()) 
		{
			for (File file : fileDirectory.listFiles())
			{
				if (file.isFile())
				{
					long lLastModified = file.lastModified();
					// Equal timestamps are moved up by 1 ms so both files stay in the map; the
					// order among them follows the listing.
					while (tmFiles.containsKey(new Long(lLastModified))) { lLastModified++; } // ensures that no files overwrite each other 
					tmFiles.put(new Long(lLastModified), file);
				}
			}		
		
			// Keys ascend, so the oldest files come first; 10 files with iFileCount 3 delete the 7
			// oldest, and a negative count deletes none.
			int iDeleteCount = tmFiles.size() - iFileCount;
			Iterator<Long> itTime = tmFiles.keySet().iterator();
			for (int s = 0 ; s < iDeleteCount ; s++)
			{
				try {
					tmFiles.get(itTime.next()).delete();
				}
				catch (Exception any) {};
			}
		}
	}

}
