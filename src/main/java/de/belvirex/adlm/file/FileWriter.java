/*
 * Writer plugin that saves each incoming stream to a file in the configured "write_dir", named
 * from the "wildcardedfilename" template. parseFileName fills the template's $-placeholders from
 * ConnectionInfo properties, formatting epoch-millisecond record times through getTimeString.
 * writeData creates the directory and saves the stream with one shared FileSaver, either appending
 * or overwriting. It then stores the written path as "filename_out".
 */
package de.belvirex.adlm.file;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DateFormatFactory;
import de.belvirex.adlm.plugin.PluginDataWriter;
import de.belvirex.adlm.xml.HXMLEncoder;
import de.belvirex.adlm.xml.XMLNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;

public class FileWriter extends PluginDataWriter {
		
	FileSaver myFileSaver = null;
	
	
	public static String getTimeString(String strTime, boolean compact)
	{
		// The compact pattern gives digits only, while the other puts an underscore between the
		// date and the time.
		return getTimeString(strTime, DateFormatFactory.create(compact ? "yyyyMMddHHmmss" : "yyyyMMdd_HHmmss"));
	}
	
	public static String getTimeString(String strTime, boolean compact, ConnectionInfo conInf)
	{
		// The date format comes from the encoder looked up by connection name; any failure there
		// falls back to the default factory format.
		try
		{
			HXMLEncoder encoder = HXMLEncoder.getEncoder(conInf.getProp("connection_name"));
			return getTimeString(strTime, encoder.getSimpleDateFormat(compact ? "yyyyMMddHHmmss" : "yyyyMMdd_HHmmss"));
		}
		catch (Exception any) {
			return getTimeString(strTime, compact);
		}
	}
	
	public static String getTimeString(String strTime, SimpleDateFormat sdf)
	{
		try
		{
			// strTime must hold epoch milliseconds as a decimal number; null or non-numeric input
			// gives "xxx" instead of an exception.
			return sdf.format(Long.parseLong(strTime));
		}
		catch (Exception any)
		{
			return "xxx";
		}
	}
	
	
	public static String parseFileName(String strFileName, ConnectionInfo conInf)
	{
		// Parse the file name
		String strResult = strFileName;
		String strReplacement = null;
		
		// Each placeholder is replaced in its own try block, so a failing lookup or replacement
		// leaves only that placeholder unchanged while the others still resolve.
		try { strReplacement = conInf.getProp("connection_name"); strResult = strResult.replace("$c", strReplacement); } catch (Exception e) {} 
		
		try { strReplacement = getTimeString(conInf.getProp("first_record"), false); strResult = strResult.replace("$a", strReplacement); } catch (Exception e) {}
		// Replacement is case-sensitive, so "$a" and "$A" are separate placeholders for the
		// readable and compact forms of the same time.
		try { strReplacement = getTimeString(conInf.getProp("first_record"), true); strResult = strResult.replace("$A", strReplacement); } catch (Exception e) {}
		
		try { strReplacement = getTimeString(conInf.getProp("last_record"), false); strResult = strResult.replace("$z", strReplacement); } catch (Exception e) {}
		// Only "$Z" uses the connection-specific date format; "$a", "$A" and "$z" use the default
		// one.
		try { strReplacement = getTimeString(conInf.getProp("last_record"), true, conInf); strResult = strResult.replace("$Z", strReplacement); } catch (Exception e) {}
		
		try { strReplacement = conInf.getProp("filename_in"); strResult = strResult.replace("$o", strReplacement); } catch (Exception e) {}
		// "$1" takes the text before the first dot, so the input name "log.2.csv" gives "log".
		try { strReplacement = conInf.getProp("filename_in").split("\\.", -1)[0]; strResult = strResult.replace("$1", strReplacement); } catch (Exception e) {}
		
		try { strReplacement = conInf.getProp("filename_backup"); strResult = strResult.replace("$b", strReplacement); } catch (Exception e) {}
		
		try { strResult = strResult.replace(" ", "_"); } catch (Exception e) {}
		
		// Get a unique file name (if "$n" is used in file name)
		String strMemo = strResult;
		if (strResult.contains("$n"))
		{
			// Counts up from 0 until the name with "$n" replaced is not an existing file, so
			// "out_$n.csv" becomes "out_2.csv" when out_0.csv and out_1.csv exist at that path.
			int n = 0;
			do {
				strResult = strMemo.replace("$n", Integer.toString(n++));
			}
			while (new File(strResult).exists());
		}
		
		return strResult;
	}
	
	
	public String getFileName(ConnectionInfo conInf)
	{
		return parseFileName(getNode().get("wildcardedfilename").getInnerText(), conInf);
	}
	

	public String getFilePath(ConnectionInfo conInf)
	{
		// Because getFileName runs parseFileName on every call, the "$n" number and the timestamps
		// are worked out anew each time a path is built.
		return getNode().get("write_dir").getInnerText() + File.separator + getFileName(conInf);
	}
	
	
	/*
	 **********************************************************************************
	 * Plugin interface
	 **********************************************************************************
	 */
	public void writeData(InputStream data, ConnectionInfo conInf) throws IOException
	{
		File dir = new File(getNode().get("write_dir").getInnerText());
		if (!dir.exists()) { dir.mkdirs(); }
		
		boolean append = false;
		try {
			// Only the exact text "1" turns on appending; a missing node or any other value keeps
			// overwrite mode.
			append = getNode().get("append").getInnerText().equals("1");
		}
		catch (Exception e) {}
		
		String filepath = getFilePath(conInf); 
		myFileSaver.saveToFile(data, filepath, append);
		// This is recorded after saving, so "filename_out" is set only when saveToFile returned
		// without an exception.
		conInf.setProp("filename_out", filepath);
		
	}
	
	
	public long getTransferSize()
	{
		// Reports the bytes written across all writeData calls of this instance, because this
		// class never resets the counter.
		return myFileSaver.getTransferSize();
	}
	
	
	public void notifyTransferFinished(boolean success)
	{
		
	}
	
	
	public String getName() 
	{
		return "file_writer";
	}
	
	
	public XMLNode createDefaultNode()
	{
		XMLNode xDefault;
		XMLNode xName;
		XMLNode xDataType;		
		XMLNode xFileName;
		XMLNode xDir;
		XMLNode xAppend;
		
		xDefault = new XMLNode("data_writer");
		
		xName = new XMLNode("name", getName());
		xDefault.addNode(xName);
		
		xDataType = new XMLNode("data_type", "csv");
		xDefault.addNode(xDataType);
		
		xFileName = new XMLNode("wildcardedfilename", "$c_$a_$z.csv");
		xDefault.addNode(xFileName);
		
		xDir = new XMLNode("write_dir", "csv");
		xDefault.addNode(xDir);
		
		xAppend = new XMLNode("append", "0");
		xDefault.addNode(xAppend);

		return xDefault;
	}
	
	
	public String getLabelKey(String strTagName)
	{
		if ("data_type".equals(strTagName)) { return "data_type"; }
		if ("wildcardedfilename".equals(strTagName)) { return "filename"; }
		if ("write_dir".equals(strTagName)) { return "dirname"; }
		
		return null;
	}
	
	
	public String getFieldType(String strTagName)
	{
		if ("data_type".equals(strTagName)) { return "combo:csv|xml|txt"; }
		if ("wildcardedfilename".equals(strTagName)) { return "nonemtpytxt"; }
		if ("write_dir".equals(strTagName)) { return "dir"; }
		
		return null;
	}

	
	/*
	 **********************************************************************************
	 * Constructors
	 **********************************************************************************
	 */
	public FileWriter()
	{
		myFileSaver = new FileSaver();
	}
	
	
	public FileWriter(XMLNode xPluginNode)
	{
		// Delegating to this() creates the FileSaver that writeData and getTransferSize use.
		this();
		xPluginNode.update(createDefaultNode());
		this.xPluginNode = xPluginNode;
	}

}
