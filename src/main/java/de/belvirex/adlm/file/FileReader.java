/*
 * Data reader plugin driven by its XML node: the "filename" entry gives the path pattern and
 * "filetype" gives the allowed extensions. readData passes both to FileFilter and wraps the result
 * in a FileInputStreamIterator bound to the connection info. The other methods supply the node's
 * defaults, labels and field types for configuration, report a maximum transfer size, and delete
 * source files by path.
 */
package de.belvirex.adlm.file;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.plugin.PluginDataReader;
import de.belvirex.adlm.xml.XMLNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class FileReader extends PluginDataReader {
	
	FileInputStreamIterator itFileInputStreams = null;	
	protected long lTransferSizeMax = -1;
	
	
	/*
	 **********************************************************************************
	 * Plugin interface
	 **********************************************************************************
	 */
	public Iterator<InputStream> readData(ConnectionInfo conInf) throws IOException 
	{
		// A repeat call first reports the previous batch as not successful through
		// notifyTransferFinished(false), which does nothing in this class.
		if (itFileInputStreams != null) { notifyTransferFinished(false); }
		FileFilter ff = new FileFilter(getNode().get("filename").getInnerText(), getNode().get("filetype").getInnerText());
		itFileInputStreams = new FileInputStreamIterator(ff.iterator(), conInf);
		
		return itFileInputStreams;
	}
	
	
	/**
	 * Consumes the given iterator and sums the file lengths, so files of 100 and 250 bytes give
	 * 350; a total of 0 leaves the previous value in place, which starts at -1.
	 */
	protected void setTransferSizeMax(Iterator<File> itFiles)
	{
		long lTransferSizeMax = 0;
		while (itFiles.hasNext())
		{
			lTransferSizeMax += itFiles.next().length();
		}
		
		if (lTransferSizeMax > 0) { this.lTransferSizeMax = lTransferSizeMax; }
	}


	public long getTransferSizeMax() 
	{		
		return lTransferSizeMax;
	}


	public void notifyTransferFinished(boolean success) 
	{}	
	
	public void deleteSource(String strFileName) 
	{
		new File(strFileName).delete();
	}
	

	public String getName() 
	{
		return "file_reader";
	}
	
	
	public XMLNode createDefaultNode()
	{
		XMLNode xDefault;
		XMLNode xName;
		XMLNode xFileName;
		XMLNode xFileType;
		XMLNode xDeleteSource;
		
		xDefault = new XMLNode("data_reader");
		
		xName = new XMLNode("name", getName());
		xDefault.addNode(xName);
		
		xFileName = new XMLNode("filename", "");
		xDefault.addNode(xFileName);
		
		xFileType = new XMLNode("filetype", "dat|csv");
		xDefault.addNode(xFileType);
		
		xDeleteSource = new XMLNode("delete_source", "0");
		xDefault.addNode(xDeleteSource);

		return xDefault;
	}
	
	
	/**
	 * Only "filename" and "delete_source" get a label key; "filetype" and any other tag give null.
	 */
	public String getLabelKey(String strTagName)
	{
		if ("filename".equals(strTagName)) { return "dirname"; }
		if ("delete_source".equals(strTagName)) { return "delete_source"; }
		
		return null;
	}
	
	
	public String getFieldType(String strTagName)
	{
		if ("filename".equals(strTagName)) { return "directory"; }
		if ("delete_source".equals(strTagName)) { return "langcombo:combo_off|combo_on"; }
		
		return null;
	}

	
	/*
	 **********************************************************************************
	 * Constructors
	 **********************************************************************************
	 */
	public FileReader() 
	{}
	
	
	/**
	 * The default node is passed to update on the given node before that node is stored, so
	 * createDefaultNode cannot rely on xPluginNode here.
	 */
	public FileReader(XMLNode xPluginNode)
	{
		xPluginNode.update(createDefaultNode());
		this.xPluginNode = xPluginNode;
	}

}
