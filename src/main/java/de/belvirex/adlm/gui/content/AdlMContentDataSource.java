package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.DataSource;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
  * Deklaration der Datenquelle.
  * Hier wird zur Auswahl der Technik eine Liste aller auf dem System vorhandenen Klassen
  * angeboten.
  */
public class AdlMContentDataSource extends AdlMContent
{
	public static final long serialVersionUID = 42L;
	
	/**
	 * Stays -1 until addFields runs, and executeAction ignores every button then. 0 means create
	 * mode, 1 means edit mode.
	 */
	private int iButtonMode = -1;

	/**
	 * Implementierung der Buttons.
	 * Ohne Datenquelle legt Button 0 die gew&auml;hlte Datenquelle an,
	 * sonst &uuml;bernimmt 0 die &Auml;nderungen und 1 l&ouml;scht die Datenquelle.
	 *   
	 * @see de.belvirex.adlm.gui.content.AdlMContent#executeAction(int)
	 */
	@Override
	public void executeAction(int iButtonIndex)
	{
		switch(iButtonMode)
		{
			case 0:
				switch(iButtonIndex)
				{
					case 0:
					{
						// Gewählte Datenquelle anlegen
						JComboBox cbDataSources = (JComboBox) llDataFields.getFirst().getDataFields().getFirst();
						int iDataSourceIndex = cbDataSources.getSelectedIndex(); 
						new DataSource(xData, null).setDataSource(iDataSourceIndex);
						
						// Felder neu aufbauen
						clearFields();
						try
						{
							addFields();
						} catch(Exception ex) { ex.printStackTrace(); }
						updateUI();
						
						// Projekte speichern
						try
						{
							XML.save("projects");
						} catch(IOException ex) { ex.printStackTrace(); }
					}
					break;
				}
				break;
				
			case 1:
				switch(iButtonIndex)
				{
					case 0:
						applyChanges();		
						break;
					case 1:
					{
						// Sicherheitsabfrage vor dem Löschen
						int iWarningResult = JOptionPane.NO_OPTION;
						iWarningResult = JOptionPane.showConfirmDialog(
							AdlMMainFrame.myAdlMMainFrame, 
							AdlmDictionary.translate("really_delete_plugins"),
							AdlmDictionary.translate("attention"), 
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);
	
						if(iWarningResult == JOptionPane.YES_OPTION)
						{
							new DataSource(xData, null).clearDataSource();
							clearFields();
							try
							{
								addFields();
							} 
							catch(Exception ex) 
							{
								ex.printStackTrace();
							}
							updateUI();
							
							try
							{
								XML.save("projects");
							} catch(IOException ex) { ex.printStackTrace(); }
						}
						break;
					}
				}
				break;
		}
	}
	
	/**
	 * Auswahlfeld mit den verf&uuml;gbaren Datenquellen hinzuf&uuml;gen.
	 */
	private void addDataSourceSelector()
	{
		String strDataSourceList = new DataSource().getDataSourceList();
			
		// A fresh node outside xData, starting at index "0"; the choice is read from the combo
		// box, not saved in the project.
		addDataField(new XMLNode("plugin_chooser", "0"), "plugin_name", new StringBuilder("langcombo:").append(strDataSourceList).toString());
	}
	
	/**
	 * Das Modem-Element an-/ausschalten.
	 * Die &uuml;brigen Modem-Felder werden je nach Wert des ersten Feldes aktiviert oder deaktiviert.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public class ModemOffOnListener implements ActionListener
	{
		LinkedList<AdlMDataField> llModemFields = null;
		
		/**
		 * Hilfsmethode
		 * 
		 * @param ev Wird ben&ouml;tigt, aber nicht genutzt
		 */
		@Override
		public void actionPerformed(ActionEvent ev)
		{
			Iterator<AdlMDataField> itModemFields = llModemFields.iterator();
			// The first field is the switch, and only "1" enables the others. A non-empty list is
			// guaranteed by the size check in connectModemFields.
			boolean isModemNeeded = "1".equals(itModemFields.next().getData());
			
			while(itModemFields.hasNext())
				itModemFields.next().setEnabled(isModemNeeded);
		}
		
		/**
		 * Konstruktor
		 */
		@SuppressWarnings("doc")
		public ModemOffOnListener(LinkedList<AdlMDataField> llModemFields)
		{
			this.llModemFields = llModemFields;
		}
	}
	
	/**
	 * Das Modem-Element an- und abschalten k&ouml;nnen.
	 * 
	 * @param llModemFields LinkedList der Modem-Regler. Bei null oder weniger als zwei
	 * 			Elementen geschieht nichts. 
	 */
	private void connectModemFields(LinkedList<AdlMDataField> llModemFields)
	{
		if(llModemFields == null || llModemFields.size() < 2)
			return;
		
		AdlMDataField dfModemOffOn = llModemFields.getFirst();
		JComboBox cbModemOffOn = (JComboBox) dfModemOffOn.getDataFields().getFirst();
		ModemOffOnListener listener = new ModemOffOnListener(llModemFields);
		// Sets the initial enabled state before the listener is attached; the event is unused, so
		// null is accepted.
		listener.actionPerformed(null);
		cbModemOffOn.addActionListener(listener);
	}
	
	/**
	 * Missing decoder klasse.
	 */
	public class MissingDecoderException extends Exception
	{
		public static final long serialVersionUID = 42L;

		/**
		 * missing decoder konstruktor
		 * 
		 * @param strReason reason in string form
		 */
		@SuppressWarnings("doc")
		public MissingDecoderException(String strReason)
		{
			super(strReason);
		}
	}

	/**
	 * Die Felder der Datenverbindung zusammensetzen.
	 * <br><br>
	 * Die Felder k&ouml;nnen erst bearbeitet werden, wenn ein
	 * Datenverbindungsplugin existiert. Sollte dieses noch nicht existieren, so muss
	 * vorher eines über das Auswahlfeld angelegt werden (mit dem Button
	 * mit der Aufschrift "create").
	 * 
	 * 	@see de.belvirex.adlm.gui.content.AdlMContentDataSource#addDataSourceSelector()
	 * 	@see de.belvirex.adlm.gui.content.AdlMContent#addAction(String)
	 * 	@see de.belvirex.adlm.gui.content.AdlMContent#addHintField()
	 */
	private void addFields() throws Exception
	{
		if(null == xData)
			throw new IllegalArgumentException("class AdlMContentDataSource cannot be created with null argument");
		
		XMLNode xModem = xData.get("modem_connection");
		XMLNode xDataReader = xData.get("data_reader");
		XMLNode xObjectReader = xData.get("object_reader");
		
		// With neither reader the create mode is offered. If both exist, the data reader wins and
		// the object reader is not shown.
		if(xDataReader == null && xObjectReader == null)	// Noch kein Reader: Auswahl der Datenquelle anbieten
		{
			addDataSourceSelector();
			addAction("button_create");
			iButtonMode = 0;
		}
		else if(xDataReader != null)	// DataReader vorhanden
		{
			// Modem fields are added before the reader fields, so they appear first; xModem may be
			// null here.
			connectModemFields(addFields(PluginManager.getMsRasConnection(xModem)));	// Modem über Plugins einbauen und verbinden
			addFields(PluginManager.getDataReader(xDataReader));						// DataReader über Plugins einbauen
			addAction("button_apply");													// Übernehmen
			addAction("button_delete");													// Löschen (und erneut anlegen)
			iButtonMode = 1;
		}
		else		// ObjectReader vorhanden
		{
			addFields(PluginManager.getObjectReader(xObjectReader));					// ObjectReader über Plugins einbauen
			addAction("button_apply");													// Übernehmen
			addAction("button_delete");													// Löschen (und erneut anlegen)
			iButtonMode = 1;
		}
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
	public AdlMContentDataSource(XMLNode xData) throws Exception
	{
		super(xData);
		
		addFields();
	}
}
