/*
 * Collects files for a path pattern that names a single file, a directory, or a wildcard file name
 * inside a directory. It then keeps only non-empty regular files whose extension is in an optional
 * "|"-separated type list. The pattern and types are trimmed when set and turned to null when
 * blank. iterator() builds a fresh sorted set on each call, so a changed pattern or type list
 * takes effect on the next iteration.
 */
package de.belvirex.adlm.file;

import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;

public class FileFilter implements Iterable<File>
{
	private String strPattern = null;
	private String strTypes = null;
	
		
	public FileFilter(String strPattern) 
	{ 
		setPattern(strPattern);
	}
	
	public FileFilter(String strPattern, String strTypes)
	{ 
		setPattern(strPattern);
		setTypes(strTypes);
	}
	
	
	public void setPattern(String strPattern)
	{
		// Trimming plus the length check maps "", "   " and null all to null.
		this.strPattern = strPattern == null ? null : strPattern.trim();
		if (this.strPattern != null && this.strPattern.length() < 1) { this.strPattern = null; }
	}
	
	
	public String getPattern()
	{
		return strPattern;
	}
	
	
	public void setTypes(String strTypes)
	{
		this.strTypes = strTypes == null ? null : strTypes.trim();
		if (this.strTypes != null && this.strTypes.length() < 1) { this.strTypes = null; }
	}
	
	
	public String getTypes()
	{
		return strTypes;
	}
	
	
	/**
	 * Returns the text after the last dot, lowercased, so "Data.CSV" gives "csv", and a name with
	 * no dot gives the whole name lowercased.
	 */
	private String getFileType(String strFileName)
	{
		if (strFileName == null || strFileName.length() < 1) { return null; }
		
		String[] arrFileName = strFileName.split("\\.", -1);
		String strFileType = arrFileName[arrFileName.length-1].toLowerCase();

		return strFileType;
	}
	
	
	private TreeSet<File> filterTypes(TreeSet<File> tsFiles)
	{
		if (strTypes == null) { return tsFiles; }
		
		TreeSet<File> result = new TreeSet<File>();
		for (File file : tsFiles)
		{
			// Each type is matched whole between the "|" separators, so with "dat|csv" both "dat"
			// and "csv" pass, but "at" or an empty type does not.
			if (("|" + strTypes + "|").contains("|" + getFileType(file.getName()) + "|")) { result.add(file); }
		}
		
		return result;
	}
	
	
	private TreeSet<File> filterNonEmptyFiles(TreeSet<File> tsFiles)
	{		
		TreeSet<File> result = new TreeSet<File>();
		for (File file : tsFiles)
		{
			if (file.isFile() && file.length() > 0) { result.add(file); }
		}
		
		return result;
	}
	
	
	private boolean matches(File file, String strRegExp)
	{
		return (file == null) ? false : file.getName().matches(strRegExp);
	}
	

	@Override
	public Iterator<File> iterator() 
	{		
		TreeSet<File> tsFiles = new TreeSet<File>();
		
		File filePattern = new File(strPattern);
		if (filePattern.isFile()) {
			tsFiles.add(filePattern);
		}
		else if (filePattern.isDirectory()) {
			for (File file : filePattern.listFiles())
			{
				tsFiles.add(file);
			}		 
		}
		else
		{
			String[] arrPattern = strPattern.split("\\" + File.separator, -1);
			String strFilePattern = arrPattern[arrPattern.length-1];
									
			File dir = new File(strPattern.substring(0, strPattern.length()-strFilePattern.length()));
			if (dir.isDirectory())
			{		
				// Convert the wildcard pattern into a regular expression
				String strRegExp = strFilePattern;
				// Regex metacharacters are escaped before "*" and "?" are converted, so the dot
				// added by ".*" is not escaped again; "data?.csv" becomes "data.\.csv".
				strRegExp = strRegExp.replaceAll("\\.", "\\\\.");
				strRegExp = strRegExp.replaceAll("\\^", "\\\\^");
				strRegExp = strRegExp.replaceAll("\\$", "\\\\\\$");
				strRegExp = strRegExp.replaceAll("\\(", "\\\\(");
				strRegExp = strRegExp.replaceAll("\\)", "\\\\)");
				strRegExp = strRegExp.replaceAll("\\*", ".*");
				strRegExp = strRegExp.replaceAll("\\?", ".");
							
				for (File file : dir.listFiles())
				{
					if (matches(file, strRegExp))
					{
						tsFiles.add(file);
					}
				}
			}
		}
		
		// Directories and zero-length files are dropped before the type check, and the TreeSet
		// keeps results sorted by path and free of duplicates.
		tsFiles = filterTypes(filterNonEmptyFiles(tsFiles));
		return tsFiles.iterator();
	}
	
	
}
