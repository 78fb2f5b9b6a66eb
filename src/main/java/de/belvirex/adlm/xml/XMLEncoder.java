/*
 * Serializes an XMLNode tree to UTF-8 XML text: a declaration and a blank line, then children
 * indented one shift per level. The recursive encode chooses a layout per node. A non-root leaf
 * without text becomes self-closing, a leaf with text fits on one line, and any other node puts
 * the opening tag, text, children and closing tag on separate lines. Encoding runs on its own
 * thread writing into a pipe, whose read end is returned; encode(node, fileName) drains that pipe
 * into the file. Only '<' and '>' in text are escaped, mirroring XMLDecoder; attribute values are
 * written between double quotes as they are.
 */
package de.belvirex.adlm.xml;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.ListIterator;

public class XMLEncoder 
{
	protected final static String encoding = "UTF-8";
	
	/**
	 * Indentation unit, repeated once per nesting level.
	 */
	private String strShift = "  ";
	
	private String gatherAttrList(XMLNode node)
	{
		StringBuilder result = new StringBuilder();
		Iterator<String> itAttrs = node.iterateAttrs();
		while (itAttrs.hasNext())
		{
			String strAttrName = itAttrs.next();
			result.append(" ");
			result.append(strAttrName);
			result.append("=\"");
			result.append(node.getAttr(strAttrName));
			result.append("\"");
		}
		return result.toString();
	}
	
	private String getOpeningTag(XMLNode node)
	{
		return "<"+node.getTagName()+gatherAttrList(node)+">";
	}
	
	private String getClosingTag(XMLNode node)
	{
		return "</"+node.getTagName()+">";
	}
	
	private String getCombinedTag(XMLNode node)
	{
		return "<"+node.getTagName()+gatherAttrList(node)+" />";
	}
	
	private String getDeclarationTag()
	{
		return "<?xml version=\"1.0\" encoding=\""+encoding+"\"?>";
	}
	
	/**
	 * A zero or negative length gives an empty shift, so no indentation.
	 */
	public void setShiftLength(int iShiftLength)
	{
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<iShiftLength; i++) sb.append(" ");
		strShift = sb.toString();
	}
	
	private void appendShift(PrintStream out, int iShift)
	{
		for (int i=0; i<iShift; i++) out.print(strShift);
	}
	
	private void encode(XMLNode node, PrintStream out, int iShift)
	{
		if (node == null) return;
		
		// iShift > 0 excludes the root, so the root always gets separate opening and closing
		// lines, even when empty.
		if ((node.sizeNodes()==0)&&(iShift>0))
		{
			if (!node.containsInnerText())
			{
				appendShift(out,iShift);
				out.println(getCombinedTag(node));
			}
			else
			{
				appendShift(out,iShift);
				out.print(getOpeningTag(node));
				// Example: the text "a<b" is written as "a&lt;b".
				out.print(node.getInnerText().replaceAll("<","&lt;").replaceAll(">","&gt;"));
				out.println(getClosingTag(node));
			}
		}
		else
		{
			appendShift(out,iShift);
			out.println(getOpeningTag(node));
			if (node.containsInnerText())
			{
				appendShift(out,iShift+1);
				out.println(node.getInnerText().replaceAll("<","&lt;").replaceAll(">","&gt;"));
			}
			ListIterator<XMLNode> litNodes = node.iterateNodes();
			while (litNodes.hasNext()) encode(litNodes.next(),out,iShift+1);
			appendShift(out,iShift);
			out.println(getClosingTag(node));
		}
	}
	
	private void encode(XMLNode node, PrintStream out)
	{
		out.println(getDeclarationTag());
		out.println("");
		encode(node,out,0);
	}
	 
	//Kodierung läuft in eigenem Thread, das Ergebnis wird über die Pipe gelesen
	public InputStream encode(XMLNode node) throws IOException
    {
    	    // The pipe buffer is small, so the writer blocks until the reader drains it. Writing
    	    // and reading must therefore run on different threads.
    	    PipedInputStream in = new PipedInputStream();
    	
    	    // With autoflush on, each println pushes its bytes into the pipe.
    	    PrintStream out = new PrintStream(new PipedOutputStream(in),true,encoding);
    	    
    	    (new Thread()
    	    {
    	    		XMLNode node = null;
        	    	PrintStream out = null;
        	    	// This start overload hands the node and stream to the thread's fields before
        	    	// starting it.
        	    	public void start(XMLNode node, PrintStream out)
        	    	{
        	    		this.node = node;
        	    		this.out  = out;
        	    		start();
        	    	}
    	    		public void run()
    	    		{
    	    			encode(node,out);
    	    			// Closing the write end makes the reader's read return -1, which ends the
    	    			// copy loop below.
    	    			out.close();
    	    		}
    	    }).start(node,out);
    	    
    	    return in;
    }
	
	public void encode(XMLNode node, String strFileName) throws IOException
	{
		// Closing the pipe also on a failure ends the encoding thread's writes.
		try (InputStream in = encode(node);
			OutputStream out = new BufferedOutputStream(new FileOutputStream(strFileName)))
		{
			// Copies byte by byte until the pipe reports end of stream.
			for (int nextByte = in.read(); nextByte>-1; nextByte = in.read()) out.write(nextByte);
		}
	}
}
