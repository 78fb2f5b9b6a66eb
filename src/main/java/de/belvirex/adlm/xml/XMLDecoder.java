/*
 * Parses UTF-8 XML text into an XMLNode tree with a hand-written scanner. readNextTag reads up to
 * the next '>' and splits the chunk into preceding text and the tag. identifyTag classifies the
 * tag by regex, and parseTag extracts the name and attributes via splitTagContent. decode drives
 * these in a loop with a stack of open nodes: it attaches text and children to the innermost open
 * node and returns the root once its closing tag matches. Because the current tag travels between
 * methods in instance fields, one instance handles one document at a time.
 */
package de.belvirex.adlm.xml;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;

public class XMLDecoder 
{
	/**
	 * Set by readNextTag to the text before the tag and the tag from '<' through '>'. Both are
	 * null at end of input.
	 */
	private String strInnerText = null;
	private String strTag       = null;
	
	private void readNextTag(InputStreamReader in) throws IOException
	{
		strInnerText = null;
  	  	strTag       = null;
  	  	
  	  	if (in==null) return;
  	  	
  	  	StringBuilder sbRead = new StringBuilder();
  	  	int iNextByte = 0;
  	  	
  	  	// Example: the input "  hi\n<a x='1'>" becomes " hi <a x='1'>" after newlines turn into
  	  	// spaces and runs collapse. Splitting that on "<" gives [" hi ", "a x='1'>"], so the inner
  	  	// text is "hi" and the tag is "<a x='1'>".
  	  	while (iNextByte != ">".charAt(0))
  	  	{
  	  		iNextByte = in.read();
  	  		// At end of input, any partial text read so far is dropped and both fields stay null,
  	  		// which decode treats as the end.
  	  		if (iNextByte < 0) return;
  	  		// Characters below space, such as newlines and tabs, become spaces.
  	  		if (iNextByte < " ".charAt(0)) iNextByte = " ".charAt(0);
  	  		sbRead.append ((char)iNextByte);
  	  	}
  	  	
  	  	String  strRead = sbRead.toString();
  	  			strRead = strRead.replaceAll("( )+"," ");
  	  	String[] sarrRead = strRead.split("<", -1);
  	  	// Exactly one '<' is allowed per chunk. A '<' inside text or an attribute value, or a
  	  	// chunk without '<', raises.
  	  	if (sarrRead.length != 2) throw new IOException("XMLParseException near "+strRead);
  	  	
  	  	// Only &lt; and &gt; are unescaped, matching what XMLEncoder escapes.
  	  	strInnerText = sarrRead[0].trim().replaceAll("&lt;","<").replaceAll("&gt;",">");
  	  	strTag       = "<"+sarrRead[1];
	}
		
	/**
	 * Tag kinds returned by identifyTag and kept in iTagType.
	 */
	private static final int TAG_INVALID           = -1;
	private static final int TAG_DECLARATION       = 0;
	private static final int TAG_OPENING           = 1;
	private static final int TAG_CLOSING           = 2;
	private static final int TAG_COMBINED          = 3;
	private static final int TAG_EXCLAMATION_POINT = 4;
		
	/**
	 * Order of checks matters. The declaration and "<!" forms are tested before the name patterns,
	 * and combined before opening, because "<a/>" also matches the opening pattern.
	 */
	private int identifyTag(String strTag)
	{
		if (strTag==null) return TAG_INVALID;
  	  	//Mindestlänge
  	  	if (strTag.length() < 3) return TAG_INVALID;
  	  	//generelles Muster <tag>
  	  	if (!strTag.matches("<.+>")) return TAG_INVALID;
  	  	//leere sowie zugleich schließende und kombinierte Tags sind nicht zulässig
  	  	if (strTag.matches("</>")) return TAG_INVALID;
  	  	if (strTag.matches("</.*/>")) return TAG_INVALID;
  	  	
  	  	if (strTag.matches("<\\?xml.*\\?>")) return TAG_DECLARATION;
  	  	if (strTag.matches("<!.+>")) return TAG_EXCLAMATION_POINT;
  	  	if (strTag.matches("</[a-zA-Z].*>")) return TAG_CLOSING;
  	  	if (strTag.matches("<[a-zA-Z].*/>")) return TAG_COMBINED;
  	  	if (strTag.matches("<[a-zA-Z].*>")) return TAG_OPENING;
  	  	return TAG_INVALID;
	}
		
	/**
	 * The first token is the tag name: word characters only, ended by the first space. The
	 * remaining tokens are split on spaces outside quotes, with the quotes kept. Example: "a x='1
	 * 2' y=\"3\"" gives ["a", "x='1 2'", "y=\"3\""]. The last token is always added, so the array
	 * has at least one entry.
	 */
	private String[] splitTagContent(String strTagContent) throws IOException
	{
		LinkedList<String> llResult = new LinkedList<String>();
  	  	StringBuilder sbRead = new StringBuilder();
  	  	boolean bReadTagName = true;
  	  	String strQuotationMarks = null;
  	  	
  	  	strTagContent= strTagContent.trim();
  	  	for (int i=0; i<strTagContent.length(); i++)
  	  	{
  	  		String strNext = strTagContent.substring(i,i+1);
  	  		
  	  		if (bReadTagName && strNext.equals(" "))
  	  		{
  	  			bReadTagName = false;
  	  			llResult.add(sbRead.toString());
  	  			sbRead = new StringBuilder();
  	  		}
  	  		else if (bReadTagName)
  	  		{
  	  			if (!strNext.matches("\\w")) throw new IOException("XMLParseException illegal character in tagname <"+strTagContent+">");
  	  			sbRead.append(strNext);
  	  		}
  	  		else if (strQuotationMarks == null && (strNext.equals("'") || strNext.equals("\"")))
  	  		{
  	  			strQuotationMarks = strNext;
  	  			sbRead.append(strNext);
  	  		}
  	  		else if (strQuotationMarks != null && strNext.equals(strQuotationMarks))
  	  		{
  	  			strQuotationMarks = null;
  	  			sbRead.append(strNext);
  	  		}
  	  		else if (strQuotationMarks == null && strNext.equals(" "))
  	  		{
  	  			llResult.add(sbRead.toString());
  	  			sbRead = new StringBuilder();
  	  		}
  	  		else sbRead.append(strNext);
  	  	}
  	  	
  	  	llResult.add(sbRead.toString());
  	  	return llResult.toArray(new String[0]);
	}
		
	/**
	 * Output of parseTag. The name and attribute map are set only for opening, closing and
	 * combined tags, and are null otherwise.
	 */
	private int iTagType = TAG_INVALID;
	private String strTagName = null;
	private HashMap<String,String> hmAttrs = null;
	
	private void parseTag(String strTag) throws IOException
	{
		iTagType = identifyTag(strTag);
		strTagName = null;
  	  	hmAttrs    = null;
  	  	String strParse = null;
  	  	
  	  	switch (iTagType)
  	  	{
  	  		// The substrings strip "<" and ">", "</" and ">", or "<" and "/>" respectively.
  	  		case TAG_OPENING : strParse = strTag.substring(1,strTag.length()-1);   break;
  	  		case TAG_CLOSING : strParse = strTag.substring(2,strTag.length()-1);   break;
  	  		case TAG_COMBINED: strParse = strTag.substring(1,strTag.length()-2);  break;
  	  		default:           return; 
  	  	}
  	  	
  	  	String[] arrTag = splitTagContent(strParse);
  	  	if (arrTag.length<1) return;
  	  	hmAttrs = new HashMap<String,String>();
  	  	strTagName = arrTag[0];
  	  	
  	  	for (int s=1; s<arrTag.length; s++)
  	  	{
  	  		// Splits at the first "=", so a value may itself contain "=". A repeated key keeps its
  	  		// last value.
  	  		int iEquPos = arrTag[s].indexOf("=");
  	  			
  	  		if (iEquPos < 0) throw new IOException("XMLParseException '=' not found in attribute "+strTag);
  	  			
  	  		String strAttrKey = arrTag[s].substring(0,iEquPos);
  	  		String strAttrVal = arrTag[s].substring(iEquPos+1);
  	  			
  	  		// The key pattern also accepts an empty key, as in "=x".
  	  		if (!strAttrKey.matches("[\\w:]*")) throw new IOException("XMLParseException illegal character in attribute key ["+strAttrKey+"]");
  	  		// Matching double or single quotes are stripped. Unquoted values are kept as written.
  	  		if (strAttrVal.matches("\".*\"")) strAttrVal = strAttrVal.substring(1,strAttrVal.length()-1);
  	  		else if (strAttrVal.matches("'.*'")) strAttrVal = strAttrVal.substring(1,strAttrVal.length()-1);
  	  			
  	  		hmAttrs.put(strAttrKey,strAttrVal);
  	  	}
	}
		
	/**
	 * Skips everything before the first opening tag, including the declaration, comments and text.
	 * The loop stops as soon as the root closes, so input after that is never read.
	 */
	public XMLNode decode(InputStreamReader in) throws IOException
	{
		XMLNode root = null;
  	  	LinkedList<XMLNode> llStack = new LinkedList<XMLNode>();
  	  	
  	  	readNextTag(in);
  	  	while (strTag != null && identifyTag(strTag) != TAG_OPENING) readNextTag(in);
  	  	
  	  	if (strTag == null)
  	  	{
  	  		// strFileName is set only by decode(String), so stream callers get the message without
  	  		// a name.
  	  		if (strFileName == null) throw new IOException("XMLParseException - root tag not found");
  	  		else                     throw new IOException("XMLParseException - root tag not found in "+strFileName);
  	  	}
  	  	
  	  	while (strTag != null && root==null)
  	  	{
  	  		parseTag(strTag);
  	  	
  	  		switch (iTagType)
  	  		{
  	  			case TAG_INVALID :           
  	  				throw new IOException("XMLParseException - invalid tag "+strTag); 
  	  			
  	  			// The declaration and "<!" tags themselves are dropped. Only the text preceding
  	  			// them is added to the open node.
  	  			case TAG_DECLARATION :
  	  				if (llStack.size()>0) llStack.getLast().addInnerText(strInnerText);
  	  				break;
  	  				
  	  			case TAG_EXCLAMATION_POINT :		
  	  				if (llStack.size()>0) llStack.getLast().addInnerText(strInnerText);
  	  				break;
  	  				
  	  			// Text before a new child goes to the parent before the child is added, which
  	  			// keeps text and children in reading order.
  	  			case TAG_OPENING :       		
  	  				if (strTagName == null) throw new IOException("XMLParseException - invalid tag name in "+strTag);
  	  				XMLNode openingNode = new XMLNode();
  	  				if (llStack.size() > 0)
  	  				{
  	  					llStack.getLast().addInnerText(strInnerText);
  	  					llStack.getLast().addNode(openingNode);
  	  				}
  	  				llStack.add(openingNode);
  	  				openingNode.setTagName(strTagName);
  	  				openingNode.putAllAttr(hmAttrs);
  	  				break;
  	  				 
  	  			case TAG_CLOSING :       
  	  				if (strTagName == null) throw new IOException("XMLParseException - invalid tag name in "+strTag);
  	  				if (llStack.size() == 0) throw new IOException("XMLParseException - no opening tag found for "+strTag);
  	  				if (!llStack.getLast().getTagName().equals(strTagName)) throw new IOException("XMLParseException - closing tag does not match last opening tag in stack "+strTag);
  	  				// The root is the node closed while it is alone on the stack; setting it ends
  	  				// the loop.
  	  				if (llStack.size() == 1) root = llStack.getLast();
  	  				llStack.getLast().addInnerText(strInnerText);
  	  				llStack.removeLast();
  	  				break;
  	  				
  	  			// A self-closing node is added as a child but never pushed, and must lie inside
  	  			// the root.
  	  			case TAG_COMBINED:       
  	  				if (strTagName == null) throw new IOException("XMLParseException - invalid tag name in "+strTag);
  	  				if (llStack.size() == 0) throw new IOException("XMLParseException - combined tag not within root element "+strTag);
  	  				XMLNode combinedNode = new XMLNode();
  	  				llStack.getLast().addInnerText(strInnerText);
  	  				llStack.getLast().addNode(combinedNode);
  	  				combinedNode.setTagName(strTagName);
  	  				combinedNode.putAllAttr(hmAttrs);
  	  				break;
  	  		}
  	  		
  	  		readNextTag(in);
  	  	}
  	  	
  	  	in.close();
  	  	return root;
	}
	
	/**
	 * Holds the last file given to decode(String) for error messages, and stays set after that
	 * call.
	 */
	String strFileName = null;
	
	public XMLNode decode(String strFileName) throws IOException
	{
		this.strFileName = strFileName;
		try (InputStreamReader in = new InputStreamReader(new BufferedInputStream(new FileInputStream(strFileName)),"UTF-8"))
		{
			return decode(in);
		}
	}
}
