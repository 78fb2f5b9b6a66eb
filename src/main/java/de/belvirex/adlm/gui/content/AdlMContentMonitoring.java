/*
 * Monitoring settings panel with an e-mail text field bound to the node's "email" child and a
 * channel field seeded from the parent node's connection name, plus one apply action dispatched by
 * executeAction.
 */
package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.xml.XMLNode;

/**
 * Inhaltsbereich für das Monitoring
 * 
 */
public class AdlMContentMonitoring extends AdlMContent
{
	public static final long serialVersionUID = 42;
	
	AdlMDataField dfChannel;
	
	/**
	 * 
	 * Reagiert auf Aktionsknopf oben rechts.
	 * 
	 */
	@Override
	public void executeAction(final int iButtonIndex)
	{
		switch (iButtonIndex)
		{
			// Button index 0 is "button_apply", the only action that addFields registers.
			case 0:
				applyChanges();
				break;
			case 1:
				resetChanges();
				break;
			default:
				break;
		}
	}
	
	private void addFields()
	{
		addDataField(getNode().get("email",""),"email","txt");
		dfChannel = addDataField(new XMLNode("channel",getNode().getParent().get("connection_name").getInnerText()),"channel","simplechannel");
				
		addSeparator();
		
		addAction("button_apply");
		
		pushUpFields();
		addHintField();
	}
	
	/**
	 * 
	 * Konstruktor.
	 * 
	 * @param xMonitor
	 * 
	 */
	public AdlMContentMonitoring(final XMLNode xMonitor)
	{
		super(xMonitor);
		
		addFields();
	}
}
