/*
 * Builds the editing panel for one connection node (xData) from data fields and buttons, and maps
 * button presses to apply, manual run, import-only run and abort. The constructor passes the node
 * to the base class and then calls addFields. The automation and conversion fields and the run,
 * import and abort buttons are added only when the server version is active. executeConnection and
 * importOnly each wrap xData in a new Connection with the argument "m", and the import-only
 * variant adds true; both hand it to the main frame's shared connection manager. applyChanges
 * first applies through the base class and then notifies that same manager.
 */
package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.connection.Connection;
import de.belvirex.adlm.connection.Version;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.xml.XMLNode;

import java.util.LinkedList;

/**
  * Graphische Darstellung einer Verbindung
  */
public class AdlMContentConnection extends AdlMContent
{
	public static final long serialVersionUID = 42L;
	
	/**
	 * Hilfsmethode: Pr&uuml;ft, ob es sich um die Serverversion handelt.
	 */
	public boolean activeConnection()
	{
		return Version.isServerVersion();
	}
	
	/**
	 * Alle Register anwenden.
	 * Zus&auml;tzlich zur Methode der Basisklasse wird der ConnectionManager &uuml;ber die &Auml;nderung benachrichtigt.
	 */	
	@Override
	public void applyChanges()
	{
		super.applyChanges();

		try
		{
			// If the notification fails, the error is reported through the main frame instead of
			// being thrown, so the base-class changes already applied stay in place.
			AdlMMainFrame.myConnectionManager.notifyConnectionsChanged();
		} 
		catch(Exception ex)
		{
			AdlMMainFrame.reportException(ex);
		}
	}
	
	/**
	 * Die Verbindung manuell starten.
	 */
	@SuppressWarnings("doc")
	protected void executeConnection()
	{
		AdlMMainFrame.myConnectionManager.executeConnectionManually(new Connection(xData, "m"));
	}
	
	/**
	 * Die Verbindung ausf&uuml;hren.
	 * Es wird nur importiert.
	 */
	@SuppressWarnings("doc")
	protected void importOnly()
	{
		AdlMMainFrame.myConnectionManager.executeConnectionManually(new Connection(xData, "m", true));
	}
	
	/**
	 * Die laufende Verbindung abbrechen.
	 */
	@SuppressWarnings("doc")
	private void abortConnection()
	{
		AdlMMainFrame.myConnectionManager.abortConnection();
	}
	
	/**
	 * Implementierung der Buttons.
	 * 0 &uuml;bernimmt, 1 f&uuml;hrt aus, 2 importiert nur, 3 bricht ab.
	 *   
	 * @see de.belvirex.adlm.gui.content.AdlMContent#executeAction(int)
	 * 	@see de.belvirex.adlm.gui.content.AdlMContentConnection#applyChanges()
	 *  @see de.belvirex.adlm.gui.content.AdlMContentConnection#executeConnection()
	 *  @see de.belvirex.adlm.gui.content.AdlMContentConnection#importOnly()
	 *  @see de.belvirex.adlm.gui.content.AdlMContentConnection#abortConnection()
	 */
	@Override
	public void executeAction(int iButtonIndex)
	{
		// Button indices follow the order of the addAction calls in addFields: apply is 0, execute
		// 1, import 2 and abort 3. Without the server version only index 0 is added, and unknown
		// indices fall through and do nothing.
		switch(iButtonIndex)
		{
			case 0:
				applyChanges();		
				break;
			case 1:
				executeConnection();
				break;
			case 2:
				importOnly();
				break;
			case 3:
				abortConnection();
				break;
		} 
	}
	
	protected void addFields()
	{
		if(null == xData)
			throw new IllegalArgumentException("AdlMContentConnection cannot be created with null argument");
		
		XMLNode xConnectionName = xData.get("connection_name");
		if(xConnectionName != null)
			addDataField(xConnectionName, "connection_name", "conname");
		
		// Outside the server version the panel shows only the optional connection name and the
		// apply button.
		if(activeConnection())
		{
			LinkedList<AdlMDataField> llAutomationFields = new LinkedList<AdlMDataField>();

			AdlMDataField dfOnOff = addDataField(xData.get("automatic_connection"), "automatic_connection", "langcombo:combo_off|combo_on");
			AdlMDataField dfTime = addDataField(xData.get("next_execution_time"), "next_execution_time", "datetime");
			AdlMDataField dfInterval = addDataField(xData.get("execution_interval"), "execution_interval", "interval");
			llAutomationFields.add(dfOnOff);
			llAutomationFields.add(dfTime);
			llAutomationFields.add(dfInterval);
			
			new AutomationListener(llAutomationFields);
			dfTime.setAutoUpdate(true);
			
			// getClass() returns the runtime class, so subclasses fail this name check and skip
			// the conversion fields. For example, "class
			// de.belvirex.adlm.gui.content.AdlMContentConnection" ends with
			// ".AdlMContentConnection", but a subclass name does not.
			if(getClass().toString().endsWith(".AdlMContentConnection"))
			{
				addDataField(xData.get("automatic_conversion"), "auto_convert", "langcombo:combo_off|combo_csv|combo_xml|combo_csv_xml|combo_txt");
				AdlMDataField dfLastConv = addDataField(xData.get("last_conversion"), "last_auto_conversion", "datetime");
				dfLastConv.setAutoUpdate(true);
				dfLastConv.setAutoApply(true);
				addDataField(xData.get("conversion_map", ""), "conversion_map", "txt");
				addDataField(xData.get("batch_process", ""), "batch_process", "txt");
			}
		}
			
		addAction("button_apply");
		if(activeConnection())
		{	
			addAction("button_execute");
			addAction("button_import");
			addAction("button_abort");
		}
		
		pushUpFields();
		addHintField();
	}

	/**
	 * Konstruktor.
	 * 
	 * @param xConnection Verbindungs-Zweig
	 * @see de.belvirex.adlm.gui.content.AdlMContent#AdlMContent(XMLNode)
	 */
	@SuppressWarnings("doc")
	public AdlMContentConnection(XMLNode xConnection)
	{
		super(xConnection);
		
		addFields();
	}
}
