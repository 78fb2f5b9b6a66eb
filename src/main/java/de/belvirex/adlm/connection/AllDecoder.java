/*
 * Chooses the real decoder from the extension of the input file name and hands the stream to it.
 * The extension is lowercased and "_decoder" is appended, so "data.CSV" asks PluginManager for
 * "csv_decoder". A name without a dot is used whole as the extension. The transfer-finished
 * notification is ignored.
 */
package de.belvirex.adlm.connection;

import de.belvirex.adlm.plugin.FormatException;
import de.belvirex.adlm.plugin.PluginDecoder;
import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;
import java.io.InputStream;

public class AllDecoder extends PluginDecoder {

	@Override
	public void notifyTransferFinished(boolean success) { }

    public DataObject decode(InputStream is, ConnectionInfo conInf) throws FormatException, IOException { 
    	String strFileName = conInf.getProp(ConnectionInfo.P_FILENAME_IN);
    	// A limit of -1 keeps trailing empty strings, so a name ending in "." gives an empty
    	// extension and the decoder name "_decoder".
    	String[] arrFileName = strFileName.split("\\.", -1);
    	String strFileType = arrFileName[arrFileName.length - 1].toLowerCase();
        XMLNode xDecoder = createDefaultNode();
        xDecoder.get("name").setInnerText(strFileType +"_decoder");
        PluginDecoder plDecoder = PluginManager.getDecoder(xDecoder);
        return plDecoder.decode(is, conInf); 
	}

    @Override
	public String getName() {
		return "all_decoder";
	}

	@Override
	public XMLNode createDefaultNode() {
	    XMLNode xDefault =  new XMLNode("decoder");
	    XMLNode xName = new XMLNode("name", this.getName());
	    xDefault.addNode(xName);
	    return xDefault;
	}

	@Override
	public String getLabelKey(String strTagName) {
        return null;
	}

	@Override
	public String getFieldType(String strTagName) {
        return null;
	}

	public AllDecoder() { }

	/**
	 * The given node is updated with the default node, which carries the name "all_decoder",
	 * before it is kept as this plugin's node.
	 */
	public AllDecoder(XMLNode xPluginNode) {
        xPluginNode.update(createDefaultNode());
        this.xPluginNode = xPluginNode;
	}
}
