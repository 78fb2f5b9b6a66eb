/*
 * Shows the CSV format settings of a node as fields supplied by the encoder plugin that
 * PluginManager returns for xData, plus apply and reset buttons. The constructor calls addFields
 * after the base class has stored the node, and any exception from it propagates to the caller.
 */
package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.xml.XMLNode;

/**
  * Darstellung der CSV-Format-Einstellungen
  */
public class AdlMContentCsvFormat extends AdlMContent
{
	public static final long serialVersionUID = 42L;

	/**
	 * Implementierung der Buttons.
	 * 0 &uuml;bernimmt die &Auml;nderungen, 1 setzt sie zur&uuml;ck.
	 *   
	 * @see de.belvirex.adlm.gui.content.AdlMContent#executeAction(int)
	 */
	@Override
	public void executeAction(int iButtonIndex)
	{
		// Index 0 is the first added action (apply) and 1 the second (reset). Any other index is
		// ignored.
		switch(iButtonIndex)
		{
			case 0:
				applyChanges();		
				break;
			case 1:
				resetChanges();
				break;
		}
	}
	
	private void addFields() throws Exception
	{
		if(null == xData)
			throw new IllegalArgumentException("class AdlMContentCsvFormat cannot be created with null argument");
		
		addFields(PluginManager.getEncoder(xData));
		addAction("button_apply");	
		addAction("button_reset");
		
		pushUpFields();
		addHintField();
	}

	/**
	 * Konstruktor.
	 * 
	 * @param xData Verbindungs-Zweig
	 * @see de.belvirex.adlm.gui.content.AdlMContent#AdlMContent(XMLNode)
	 */
	@SuppressWarnings("doc")
	public AdlMContentCsvFormat(XMLNode xData) throws Exception
	{
		super(xData);
		
		addFields();
	}
}
