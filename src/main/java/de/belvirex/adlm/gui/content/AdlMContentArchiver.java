package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.xml.XMLNode;

/**
 * The archiver settings page: one bounded integer field with apply and reset handling.
 */
public class AdlMContentArchiver extends AdlMContent
{
	// serial UID for class as it is serializable
	public static final long serialVersionUID = 42L;
	
	// descendant of an XML node of the data tree with all information for this object
	XMLNode xConnection = null;
		
	// overwritten abstract function of super-class called for buttons
	@Override
	public void executeAction(int iButtonIndex)
	{
		// Indices follow the order of addAction calls.
		if (iButtonIndex == 0)
			applyChanges();
		else if (iButtonIndex == 1)
			resetChanges();
	}

	private void addFields()
		throws Exception
	{
		// Bounds 0 and 1000000 come from the "int:0:1000000" type string.
		addDataField(getNode().get("archiver_keep"), "archiver_keep", "int:0:1000000");
		
		// lay out buttons pane at SOUTH position
		addAction("button_apply");
		addAction("button_reset");
		
		// push up to remove extra space
		pushUpFields();
		
		// set default information in information view
		addHintField();
	}
	
	public AdlMContentArchiver(XMLNode xArchiver)
		throws Exception
	{
		// Panels, lists and constraints exist only after super returns, so fields are added
		// afterwards.
		super(xArchiver);
		
		addFields();
	}
}
