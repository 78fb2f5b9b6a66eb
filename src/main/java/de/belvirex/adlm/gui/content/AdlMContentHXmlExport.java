package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.gui.content.data.AdlMAttrComboBox;
import de.belvirex.adlm.gui.content.data.AdlMAttrFloatField;
import de.belvirex.adlm.gui.content.data.AdlMAttrTextField;
import de.belvirex.adlm.gui.content.data.AdlMChannelField;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.gui.content.data.AdlMHXmlChannels;
import de.belvirex.adlm.gui.content.data.AdlMTextField;
import de.belvirex.adlm.xml.HXMLEncoder;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;

/**
 * ADLM property form for translating and exporting channels to an H-XML file.
 * This form is used when the user edits an H-XML export connection.
 *
 */
public class AdlMContentHXmlExport extends AdlMContent
{
  /**
	 * Version number for object serialization.
	 */
	public static final long serialVersionUID = 42;

	/**
	 * H-XML file.
	 */
	HXMLEncoder hxml;

	/**
	 * Reference to dynamic channel field.
	 */
	AdlMHXmlChannels dfChannels;

	/**
	 * Reference to text field with channel name.
	 */
	AdlMTextField dfChannelName;
	
	/**
	 * Data fields for channel attributes.
	 */
	LinkedList <AdlMDataField> llChannelAttr = new LinkedList <AdlMDataField> ();

	/**
	 * Checks if the data from the data fields are valid. If yes they will be
	 * written into the XML file, otherwise an error message is displayed. When
	 * all data fields are stored, the XML file will be saved to the hard disk.
	 */
	@Override
	public void applyChanges()
	{
		// Nothing is applied or saved unless every field is valid; fields are applied first so the
		// saved file holds the edited values.
		if( isValidData() )
		{
			// Save all fields
			for( Iterator <AdlMDataField> iDataFields = llDataFields.iterator(); iDataFields.hasNext(); )
				iDataFields.next().applyChanges();
		
			try
			{
				// Save the XML file
				hxml.saveXML();
			} catch( IOException ex )
			{
				// A failed save is reported, but the values already applied stay in the in-memory
				// XML.
				AdlMMainFrame.reportException( ex );
			}
		} else
		{
			JOptionPane.showMessageDialog( AdlMMainFrame.myAdlMMainFrame, AdlmDictionary.translate( "invalid_fields" ) );
		}
	}
	
	/**
	 * This method is called when the user presses any button in the user
	 * interface action panel. Depending on the button index the local method
	 * {@link #applyChanges()} or {@link #resetChanges()} will be called.
	 *
	 * @param iButtonIndex
	 *            The index of the button that was pressed (0 based, from left
	 *            to right).
	 */
	@Override
	public void executeAction( int iButtonIndex )
	{
		// Index 0 applies and index 1 resets; any other index is ignored.
		switch( iButtonIndex )
		{
			case 0: applyChanges(); break;
			case 1: resetChanges(); break;
		}
	}
	
	/**
	 * Updates the content of the user interface.
	 */
	@Override
	public void updateContent()
	{
		try
		{
			// Locations are reloaded first so the connection's name can be selected among them;
			// channels are loaded afterwards for that location.
			AdlMChannelField cf = dfChannels.getChannelField();
			cf.updateLocations();
			cf.setLocation( hxml.getConnectionName() );
			cf.updateChannels();
		} catch( SQLException ignoreSQL ) {}
	}
	
	/**
	 * Adds the different fields to the user interface. This method will be
	 * called from the constructor.
	 */
	private void addFields() throws Exception
	{
		// The constructor assigns xData from the encoder before calling this method, so a null
		// here means the encoder returned no XML.
		if( xData == null )
			throw new IllegalArgumentException( "xData is null" );
		
		// xData must hold a Header with Description, Location, TimeZone and ExportDir children,
		// plus a Value child. The results of get() are used without null checks.
		XMLNode xHeader = xData.get( "Header" );
		XMLNode xDescription = xHeader.get( "Description" );
		XMLNode xLocation = xHeader.get( "Location" );
		XMLNode xTimeZone = xHeader.get( "TimeZone" );
		XMLNode xExportDir = xHeader.get( "ExportDir" );
		XMLNode xValue = xData.get( "Value" );
		XMLNode xDummy = ChannelSelectionListener.getDummyNode();
		
		// Header
		addDataField( xHeader, "xmlHeaderSender", 			"attrtxt#sender" );
		addDataField( xValue, "xmlValueStationsId", 		"attrtxt#stationsId" );
		addDataField( xValue, "xmlValueType", 					"attrtxt#type" );
		addDataField( xDescription, "xmlHeaderDescription", 	"txt" );
		
		// Location
		AdlMAttrComboBox cbGeoSystem = ( AdlMAttrComboBox )addDataField( xLocation, "xmlLocationGeoSystem", 		"attrcombo:WGS84|Gau\u00df-Kr\u00fcger#geoSystem" );
		// The stored geoSystem picks the coordinate attribute names when the form is built.
		// Gauß-Krüger uses easting/northing, and anything else uses latitude/longitude.
		String strGeoSystem = xLocation.getAttr( "geoSystem" );
		AdlMAttrTextField tfLatitude = ( AdlMAttrTextField )addDataField( xLocation, "xmlLocationLatitude",			"attrtxt#"+( "Gau\u00df-Kr\u00fcger".equals( strGeoSystem ) ? "easting" : "latitude" ) );
		AdlMAttrTextField tfLongitude = ( AdlMAttrTextField )addDataField( xLocation, "xmlLocationLongitude", 			"attrtxt#"+( "Gau\u00df-Kr\u00fcger".equals( strGeoSystem ) ? "northing" : "longitude" ) );
		addDataField( xLocation, "xmlLocationHeight", 			"attrtxt#height" );
		// Both coordinate fields are handed to GeoSystemListener along with the combo box.
		cbGeoSystem.getComboBox().addActionListener( new GeoSystemListener( cbGeoSystem, tfLatitude, tfLongitude ) );

		// Time information
		addDataField( xTimeZone, "xmlTimeZone", 		"combo:UTC (+00:00)|Lokalzeit (Serverzeit)" );
		
		// Export directory
		addDataField( xExportDir, "xmlExportDir", 		"dir" ).setAutoUpdate( true );
		
		// Channel selection
		dfChannels = ( AdlMHXmlChannels )addDataField( xValue, "channel", 				"xmlchannels|"+hxml.getConnectionName() );
		// Name, Min and Max are bound to a shared dummy node rather than to xValue; the channel
		// selection listener also receives xValue.
		AdlMAttrTextField dfChannelName = ( AdlMAttrTextField )addDataField( xDummy, "xmlChannelName", 	"attrnonemtpytxt#Name" );
		addDataField( null, "xmlRangeCheck", "label" );
		AdlMAttrFloatField dfMin = ( AdlMAttrFloatField )addDataField( xDummy, "xmlMinValue", 		"attrfloat#Min" );
		AdlMAttrFloatField dfMax = ( AdlMAttrFloatField )addDataField( xDummy, "xmlMaxValue", 		"attrfloat#Max" );
					
		// Add listener to channel field
		ChannelSelectionListener csl = new ChannelSelectionListener( dfChannels, xValue, dfChannelName, dfMin, dfMax ); 
		dfChannels.getJListChannels().addListSelectionListener( csl );
		// The channel field applies and updates itself automatically, without waiting for the
		// apply button.
		dfChannels.setAutoApply( true );
		dfChannels.setAutoUpdate( true );
		csl.validate();

		// Add the action button
		addAction( "button_apply" );
		addAction( "button_reset" );

		// Push up fields
		pushUpFields();
		
    addHintField();
	}

	/**
	 * The constructor of the class AdlMContentHXmlExport creates the dialog for
	 * changing the properties of H-XML export channels.
	 *
	 * @param xConnection
	 *            The XML export connection that will be changed with this user
	 *            interface.
	 */
	public AdlMContentHXmlExport( XMLNode xConnection ) throws Exception
	{
		// No node is passed up; xData is taken from the encoder for this connection and must be
		// set before addFields().
		super( null );
		
		String strConnectionName = xConnection.get( "connection_name" ).getInnerText();
		hxml = HXMLEncoder.getEncoder( strConnectionName );
		xData = hxml.getXML();
		addFields();
	}
}
