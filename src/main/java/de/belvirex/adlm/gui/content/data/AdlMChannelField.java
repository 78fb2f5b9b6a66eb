/*
 * Lets the user pick a channel by location and channel name from two linked combo boxes filled
 * from TableChannelsCache, and converts between that choice and a channel-ID string. Choosing a
 * location refills the channel box. Choosing a channel runs validation and, with auto apply,
 * writes the ID to the node's inner text on a new thread. setData resolves an ID to its location
 * and name and selects both, and getData reverses this. With canSelectAll, a " * * * " entry
 * stands for every channel of the location and is returned as the cache's comma-separated ID list.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.mssql.TableChannelsCache;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class AdlMChannelField extends AdlMDataField {
	
	/*******************************************************************
	 * Konstanten
	 *******************************************************************/
	
	public static final long serialVersionUID = 42;
	
	/** The string used to select all Channels in a location. */
	private static final String ALL_CHANNELS = " * * * ";
	
	/*******************************************************************
	 * XML - Attribute
	 *******************************************************************/
	
	JComboBox cbLocation;
	
	JComboBox cbChannelName;
	
	private boolean canSelectAll = false;		//should the ChannelField support the "select all channels"-option?
	
	public void setData(String strData){
		int				iChannelID = -1;
		String			strLocation = null;
		String			strChannelName = null;
		
		// A null input becomes one non-numeric token, so the parse below fails and the method
		// returns without touching the boxes.
		String[] arrData = new String[]{"x"};
		// Limit -1 keeps trailing empty tokens, so "5,7," gives three elements; only the first is
		// looked up, and the count decides whether that single channel gets selected.
		if (strData!=null) arrData = strData.split(",",-1);
		
		try {
		
			try{ iChannelID = Integer.parseInt(arrData[0]); }
			catch (NumberFormatException ex){ }
			
			// Location and name always come from the first ID; for "12,13", channel 12's location
			// is selected.
			if (iChannelID>-1) {
				strLocation = TableChannelsCache.getLocation(iChannelID);
				strChannelName = TableChannelsCache.getChannelName(iChannelID);
			}
			
		} catch (Exception ex){ ex.printStackTrace(); }
		
		// An unparsable or unknown ID, or a cache error caught above, leaves both boxes unchanged.
		if (strLocation==null || strChannelName==null) return;
		
		try {
			// The channel box is refilled for the new location before the name is selected, so the
			// name can be found among its items.
			setLocation(strLocation);
			updateChannels();
			// a list of several IDs keeps the "all channels" entry selected
			if (arrData.length==1 || !canSelectAll)
				setChannelName(strChannelName);
		} catch (SQLException ex) {ex.printStackTrace(); }
	}
	
	public void setLocation(String strLocation) throws SQLException {
		if (strLocation==null) return;
		cbLocation.setSelectedItem(strLocation);
	}
	
	public void update() throws SQLException {
		updateLocations();
		updateChannels();
	}
	
	public void updateLocations() throws SQLException {
		// The current location is saved so it can be reselected after the list is rebuilt from the
		// cache.
		String strSelected = (String)cbLocation.getSelectedItem();
		
		cbLocation.removeAllItems();
		// The leading empty entry lets no location be chosen; it stays selected when the saved
		// location is no longer offered.
		cbLocation.addItem("");
		
		Set<String> locations = TableChannelsCache.getLocationList();
		for (String location: locations) cbLocation.addItem(location);
		
		if (strSelected!=null) cbLocation.setSelectedItem(strSelected);
	}
	
	/**
	 * Synchronized so that two refills of the channel box cannot interleave.
	 */
	public synchronized void updateChannels() throws SQLException {
		String strLocation = (String)cbLocation.getSelectedItem();
		
		cbChannelName.removeAllItems();
		
		// Without a location there is nothing to offer, so the channel box stays empty.
		if (strLocation==null) return;
		
		// The all-channels entry is added first, ahead of the cache's names.
		if(canSelectAll) cbChannelName.addItem(ALL_CHANNELS);
		Set<String> channels = TableChannelsCache.getChannelNameList(strLocation);
		for (String channel: channels) cbChannelName.addItem(channel);
		
	}
	
	private void setChannelName(String strChannelName) throws SQLException{
		if (strChannelName==null) return;
		cbChannelName.setSelectedItem(strChannelName);
	}
	
	public String getData(){
		// "-1" is also the result when a cache lookup below throws, since the assignment is then
		// never reached.
		String strData = "-1";										//if nothing is selected
		try{
			String strLocation = (String)cbLocation.getSelectedItem();
			String strChannelName = (String)cbChannelName.getSelectedItem();
			if (strLocation==null || strChannelName==null) return strData;
			// single or all channel(s) selected?
			if (canSelectAll && ALL_CHANNELS.equals(strChannelName)) {
				// select all channels
				strData = TableChannelsCache.getChannelIDs(strLocation); // comma divided list of all channels for this location
			} else {
				// only a single channel selected
				strData = "" + TableChannelsCache.getID(strLocation, strChannelName);
			}
			
		} catch (Exception ex){ ex.printStackTrace(); }
		return strData;
	}
	
	/*******************************************************************
	 * ActionListener
	 *******************************************************************/
	
	public class LocationActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			// The refill runs before the event returns, so a channel that setData selects next is
			// not cleared by it afterwards.
			try {
				updateChannels();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			// Validation runs after the refill, so it sees the new channel list.
			validateValue(null);
		}
	}
	
	public class ChannelNameActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			validateValue(null);
			// The auto-apply write runs on a separate thread, and getData is read there, at the
			// time the thread runs.
			new Thread() {
				public void run(){
					if (isAutoApply()) xData.setInnerText(getData());
				}
			}.start();
		}
	}
	
	
	/*******************************************************************
	 * Konstruktoren
	 *******************************************************************/
	
	public AdlMChannelField(XMLNode xData, String strLanguageKey, boolean canSelectAll){
		//create the wanted datafields: textfields, etc.
		LinkedList<JComponent> llDataFields = new LinkedList<JComponent>();
		// Must be set before update() below fills the channel box, because updateChannels reads
		// it.
		this.canSelectAll = canSelectAll;
		llDataFields.add(cbLocation = new JComboBox());
		llDataFields.add(cbChannelName = new JComboBox());
		
		//register datafield and corresponding languagelabel
		init(xData, strLanguageKey, llDataFields);
		
		try {
			// Both boxes are filled before the listeners are attached, so the initial fill
			// triggers no validation or auto apply.
			update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		cbLocation.addActionListener(new LocationActionListener());
		cbChannelName.addActionListener(new ChannelNameActionListener());
	}
	
	
}
