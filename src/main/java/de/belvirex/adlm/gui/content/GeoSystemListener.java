/*
 * Keeps the two coordinate text fields in step with the chosen geo system. When the combo box
 * reads "WGS84", the fields are labelled and stored as latitude and longitude attributes; when it
 * reads "Gauß-Krüger", they become easting and northing. The constructor runs the handler once so
 * the fields match the initial selection, and any other value leaves the fields unchanged.
 */
package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.gui.content.data.AdlMAttrComboBox;
import de.belvirex.adlm.gui.content.data.AdlMAttrTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class GeoSystemListener implements ActionListener {
	private AdlMAttrComboBox cbGeoSystem = null;
	private AdlMAttrTextField tfLatitude = null;
	private AdlMAttrTextField tfLongitude = null;
	
	public GeoSystemListener(AdlMAttrComboBox cbGeoSystem, AdlMAttrTextField tfLatitude, AdlMAttrTextField tfLongitude) {
		this.cbGeoSystem = cbGeoSystem;
		this.tfLatitude = tfLatitude;
		this.tfLongitude = tfLongitude;
		// Passing null works because actionPerformed never reads its event.
		actionPerformed(null);
	}
	
	public void actionPerformed(ActionEvent e ) {
		if ("WGS84".equals(cbGeoSystem.getData())) {
			tfLatitude.setLabelKey("xmlLocationLatitude");
			// replaceKey moves the stored value from the old attribute name to the new one, so an
			// entered number is kept across the switch.
			tfLatitude.replaceKey("latitude");
			tfLongitude.setLabelKey("xmlLocationLongitude");
			tfLongitude.replaceKey("longitude");
		}
		else if ("Gauß-Krüger".equals(cbGeoSystem.getData())) {
			// In this system the latitude field carries the easting and the longitude field
			// carries the northing.
			tfLatitude.setLabelKey("xmlLocationEasting");
			tfLatitude.replaceKey("easting");
			tfLongitude.setLabelKey("xmlLocationNorthing");
			tfLongitude.replaceKey("northing");
		}
	}
}
