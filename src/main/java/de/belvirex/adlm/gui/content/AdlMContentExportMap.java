package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.ExportMap;
import de.belvirex.adlm.connection.Report;
import de.belvirex.adlm.connection.Visualization;
import de.belvirex.adlm.connection.exception.ConnectionException;
import de.belvirex.adlm.connection.exception.FailedToStartVisualizationSoftwareException;
import de.belvirex.adlm.connection.exception.InvalidFieldsException;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.gui.content.data.AdlMChannelList;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.plugin.Plugin;
import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.xml.HXMLEncoder;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
  * Grafische Darstellung einer Exportregel
  */
public class AdlMContentExportMap extends AdlMContent
{	
	public static final long serialVersionUID = 42L;
	
	AdlMContentTime cTime = null;
	AdlMChannelList cMapping = null;
	AdlMDataField dfDataType = null;
	AdlMDataField dfWildCardedFileName = null;
	AdlMDataField dfWriteDir = null;
	
	/**
	 * Nur Exportieren
	 */
	protected static final int ONLY_EXPORT				= 0;
	/**
	 * Exportieren und Visualisieren
	 */
	protected static final int EXPORT_AND_VISUALIZE		= 1;
	/**
	 * Exportieren und in Excel öffnen
	 */
	protected static final int EXPORT_AND_OPEN_EXCEL	= 2;

	/**
	 * Exportieren
	 */
	private void export(int exportType)
	{
		final AdlMMainFrame parent = AdlMMainFrame.myAdlMMainFrame;
		
		if(!isValidData())
		{
			JOptionPane.showMessageDialog(parent, new InvalidFieldsException().getErrorText());
			return;
		}
		
		// Systemprogramm fürs Visualisieren holen
		XMLNode xVisualizationSoftware = null;
		try
		{
			// Both program lookups run whatever the export type is. An IOException in either one
			// aborts even a plain export.
			xVisualizationSoftware = Visualization.getSystemVisualization(getNode());

			// Falls Visualisieren gewünscht, aber das Programm nicht vorhanden, Fehlermeldung
			if((exportType == EXPORT_AND_VISUALIZE) && ((xVisualizationSoftware == null) || (xVisualizationSoftware.getInnerText() == null)))
			{
				String strError = new FailedToStartVisualizationSoftwareException().getErrorText();
				JOptionPane.showMessageDialog(parent, strError);
				return;
			}
		} 
		catch(IOException ex)
		{
			ex.printStackTrace();
			Report.add (ex);
			return;
		}
		
		XMLNode xExcel = null;
		try
		{
			xExcel = Visualization.getSystemExcel();
			
			// Falls Excel gewünscht, aber nicht vorhanden, Fehlermeldung
			if((exportType == EXPORT_AND_OPEN_EXCEL) && ((xExcel == null) || (xExcel.getInnerText() == null)))
			{
				String strError = new FailedToStartVisualizationSoftwareException().getErrorText();
				JOptionPane.showMessageDialog(parent, strError);
				return;
			}
		} 
		catch(IOException ex)
		{
			ex.printStackTrace();
			Report.add (ex);
			return;
		}

		ExportMap myExportMap = null;
		try
		{
			myExportMap = new ExportMap(getNode());
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
			Report.add (ex);
			return;
		}
		// Start and end times are passed as decimal strings.
		myExportMap.setExportInterval(Long.toString(cTime.getStartTime()), Long.toString(cTime.getEndTime()));

		if(cMapping != null)
			myExportMap.setExportMap(cMapping.getData());
		
		ConnectionInfo conInf = new ConnectionInfo();
		conInf.setConnectionInfo(getConnectionName(), "m");
		try
		{
			// A missing last_conversion node throws NullPointerException, which is caught, so the
			// property is simply not set.
			conInf.setProp("last_conversion", getNode().get("last_conversion").getInnerText());
		} 
		catch (NullPointerException ex) {}
		
		// Export
		try
		{
			myExportMap.export(conInf);
		} 
		catch(ConnectionException ex)
		{
			Report.add (ex);
			JOptionPane.showMessageDialog(parent, ex.getErrorText());
			return;
		}
		
		// Visualisieren
		try
		{
			if(exportType == EXPORT_AND_VISUALIZE)
				Visualization.visualize(xVisualizationSoftware, conInf);

			if(exportType == EXPORT_AND_OPEN_EXCEL)
				Visualization.openExcel(xExcel, conInf);

			// Errors from visualize or openExcel are only shown, not added to the Report, unlike
			// export errors.
			if(exportType == ONLY_EXPORT)
				JOptionPane.showMessageDialog(parent, AdlmDictionary.translate("export_finished"));
		} 
		catch(ConnectionException ex)
		{
			JOptionPane.showMessageDialog(parent, ex.getErrorText());
			return;
		}
	}
	
	/**
	 * Implementierung der Buttons.
	 * Start des Exports.
	 * 
	 * @param iButtonIndex 0-3, wobei 0 &Uuml;bernehmen, 1 visualisieren, 2 Excel und 3 Nur Exportieren bedeutet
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
				export(EXPORT_AND_VISUALIZE);
				break;
			case 2:
				export(EXPORT_AND_OPEN_EXCEL);
				break;
			case 3:
				export(ONLY_EXPORT);
				break;
		}
	}
	
	public void updateTimes()
	{
		cTime.updateTimes();
	}
	
	/**
	 * Hilfsmethode um festzustellen, ob eine Exportmap vorhanden ist.
	 *  
	 * @return true, wenn die Exportmap vohanden ist, 
	 * 		   false, wenn nicht
	 */
	public boolean hasExportMapping()
	{
		if(getNode().get("exportmap_name") != null)
			return true;
		else
			return false;
	}
	
	/**
	 *  Liefert den Exportmap-Namen (falls vorhanden), sonst den Verbindungsnamen.
	 */
	public String getConnectionName()
	{
		// Without exportmap_name, a connection_name node must exist or this throws
		// NullPointerException.
		return hasExportMapping() ?
			getNode().get("exportmap_name").getInnerText() :
			getNode().get("connection_name").getInnerText();
	}
	
	/**
	 * Listener am Datentypen.
	 * Dieser bewirkt, dass sich bei Wechsel des Datentyps Dateiname und Zielverzeichnis anpassen.
	 */
	public class DataTypeListener implements ActionListener
	{
		private String oldType = "csv";
		
		@Override
		public void actionPerformed(ActionEvent ev)
		{
			String newType = ((JComboBox) ev.getSource()).getSelectedItem().toString();
			
			// Applied first so the node holds the new type before the file name and directory
			// follow it.
			dfDataType.applyChanges();
			
			if("csv".equals(newType))
				dfWildCardedFileName.setData("$c_$a_$z.csv");
			else if("txt".equals(newType))
				dfWildCardedFileName.setData("$c_$a_$z.txt");
			else if("xml".equals(newType))
			{
				try
				{
					HXMLEncoder hxml = HXMLEncoder.getEncoder(getConnectionName());
					// An IOException leaves the old file name, which is still applied below.
					dfWildCardedFileName.setData(hxml.getFileName("000000"));
				} 
				catch(IOException e) { }
			}
			
			dfWildCardedFileName.applyChanges();

			// txt shares the csv directory, so csv to txt leaves the path unchanged and oldType is
			// stored as csv.
			if("txt".equals(newType)) 	// txt verwendet dasselbe Verzeichnis wie csv
				newType = "csv";
			
			// Only the last occurrence is replaced, so a parent folder holding the type name stays.
			// Example: "/out/csv/" becomes "/out/xml/" when switching csv to xml.
			String strWriteDir = dfWriteDir.getData();
			int iType = strWriteDir.lastIndexOf(oldType);
			if(iType >= 0)
				dfWriteDir.setData(strWriteDir.substring(0, iType) + newType + strWriteDir.substring(iType + oldType.length()));
			dfWriteDir.applyChanges();

			oldType = newType;
			
			try
			{
				// Every type change is saved at once, without pressing Apply.
				XML.save("projects");
			} 
			catch(IOException e) { e.printStackTrace(); }
		}
		
		public DataTypeListener(AdlMDataField df)
		{
			// Overwrites the "csv" default with the field's current value, so the first
			// replacement matches the stored directory; txt counts as csv, whose directory it uses.
			oldType = "txt".equals(df.getData()) ? "csv" : df.getData();
		}
	}

	@Override
	public void updateContent()
	{
		try
		{
			if (cMapping != null)
				cMapping.getChannelField().update();
		}
		catch(SQLException e) { }
	}
	
	private void addFields() 
	{
		// Created first, because export and updateTimes use cTime unchecked.
		cTime = new AdlMContentTime(this);
		
		// Encoder
		XMLNode xDataWriter = getNode().get("data_writer");
		Plugin pDataWriter = PluginManager.getDataWriter(xDataWriter);
		
		// Datentyp und Dateinamen holen
		if(hasExportMapping())
		{
			addDataField(getNode().get("exportmap_name"), "exportmap_name", "txt");
			cMapping = (AdlMChannelList) addDataField(getNode().get("mapping"), "mapping", "channellist");
			addSeparator();
		}
		else
		{
			// Only without an export mapping; otherwise dfDataType stays null and no type listener
			// is attached.
			dfDataType = addField(pDataWriter, xDataWriter.get("data_type"));
			JComboBox cb = (JComboBox) dfDataType.getDataFields().getFirst();
			cb.addActionListener(new DataTypeListener(dfDataType));
		}
		
		dfWildCardedFileName = addField(pDataWriter, xDataWriter.get("wildcardedfilename"));
		dfWriteDir = addField(pDataWriter, xDataWriter.get("write_dir"));
		
		addAction("button_apply");
		addAction("button_visualization");
		addAction("button_excel");
		addAction("button_export");
		
		pushUpFields();
		addHintField();
	}

	/**
	 * Konstruktor.
	 * 
	 * @param xExportMap Exportregel Zweig
	 * @see de.belvirex.adlm.gui.content.AdlMContent#AdlMContent(XMLNode)
	 */
	@SuppressWarnings("doc")
	public AdlMContentExportMap(XMLNode xExportMap)
	{
		super(xExportMap);
		try
		{
			// Built only for its side effects; exceptions are ignored so the view still builds.
			new ExportMap(xExportMap);
		} catch (Exception e) { }
		
		addFields();
	}
}
