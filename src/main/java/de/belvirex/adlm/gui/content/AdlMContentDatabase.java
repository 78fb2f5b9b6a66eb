package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComboBox;

/**
  * Deklaration der Datenbanktechnologie.
  */
public class AdlMContentDatabase extends AdlMContent
{	
	public static final long serialVersionUID = 42L;
	
	/**
	 * Implementierung der Buttons.
	 * 
	 * @param iButtonIndex 0 bedeutet &Uuml;bernehmen, 1 bedeutet Zur&uuml;cksetzen
	 * 
	 * @see de.belvirex.adlm.gui.content.AdlMContent#resetChanges()
	 */
	@Override
	public void executeAction(int iButtonIndex)
	{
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
	
	/**
	 * Der Event der ein und ausschaltet.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public class OffActiveListener implements ActionListener
	{
		private LinkedList<AdlMDataField> llDataFields = null;
		
		/**
		 * Die &uuml;brigen Felder je nach Auswahl im ersten Feld an- und abschalten.
		 * 
		 * @param ev Wird ben&ouml;tigt, aber nicht genutzt
		 */
		@Override
		public void actionPerformed(ActionEvent ev)
		{			
			if(llDataFields == null)
				return;
			
			// Elemente holen
			Iterator<AdlMDataField> itDataFields = llDataFields.iterator();
			AdlMDataField dfOnOff;
			
			if(itDataFields.hasNext())
				dfOnOff = itDataFields.next();
			else
				return;
			
			// Only index 1 counts as on; any other index, including -1 for no selection, disables
			// the rest.
			boolean bOn = 1 == ((JComboBox) dfOnOff.getDataFields().getFirst()).getSelectedIndex();
			
			while(itDataFields.hasNext())
				itDataFields.next().setEnabled(bOn);
		}
		
		/**
		 * Konstruktor.
		 */
		@SuppressWarnings("doc")
		public OffActiveListener(LinkedList<AdlMDataField> llDataFields)
		{
			this.llDataFields = llDataFields;
		}
	}
	
	/**
	 * Das Ein- und ausschalten aktivieren.
	 */
	private void connectOffActiveField()
	{
		if(llDataFields == null)
			return;
		
		// The first field of the whole content acts as the switch, so the plugin's on/off field
		// must come first.
		AdlMDataField dfOnOff = llDataFields.getFirst();
		JComboBox cbOnOff = (JComboBox) dfOnOff.getDataFields().getFirst();
		OffActiveListener listener = new OffActiveListener(llDataFields);
		// Sets the initial enabled state once; the event argument is unused, so null is passed.
		listener.actionPerformed(null);
		cbOnOff.addActionListener(listener);
	}
	
	/**
	 * Missing plugin klasse
	 */
	public class MissingPluginException extends Exception
	{
		public static final long serialVersionUID = 42L;

		/**
		 * Missing plugin Konstruktor.
		 * 
		 * @param strReason reason as String
		 */
		@SuppressWarnings("doc")
		public MissingPluginException(String strReason)
		{
			super(strReason);
		}
	}
	
	/**
	 * Die Felder der Technologie zusammensetzen.
	 * 
	 * @see de.belvirex.adlm.gui.content.AdlMContent#addFields(de.belvirex.adlm.plugin.Plugin)
	 */
	private void addFields() throws Exception 
	{
		if(null == xData)
			throw new IllegalArgumentException("class AdlMContentDatabase cannot be created with null argument");
		
		addFields(PluginManager.getObjectWriter(xData));

		// Must follow addFields(plugin) so that the fields to switch already exist.
		connectOffActiveField();
		
		addAction("button_apply");
		addAction("button_reset");
		
		pushUpFields();
		addHintField();
	}

	/**
	 * Konstruktor.
	 * 
	 * @param xData Technik-Baum
	 * @see de.belvirex.adlm.gui.content.AdlMContent#AdlMContent(XMLNode)
	 */
	@SuppressWarnings("doc")
	public AdlMContentDatabase(XMLNode xData) throws Exception
	{
		super(xData);
		
		addFields();
	}
}
