package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.mssql.TableChannelsCache;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Data field for selecting a channel of a location by its name.
 */
public class AdlMSimpleChannelField
	extends AdlMDataField {

	public static final long serialVersionUID = 42L;

	private String strLocation = null;

	/**
	 * strData is a channel ID. Non-numeric or negative IDs select nothing, and nothing is selected
	 * without a known location.
	 */
	public void setData(String strData) {
		String strChannelName = null;
		int iChannelID = -1;
		try {
			try {
				iChannelID = Integer.parseInt(strData);
			} catch (NumberFormatException e) {
			}
			if (iChannelID > -1) {
				strChannelName = TableChannelsCache.getChannelName(iChannelID);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (strLocation != null && strChannelName != null) {
			try {
				setChannelName(strChannelName);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Fills the combo box with the channel names of the location.
	 * 
	 * @throws SQLException
	 */
	public void updateChannelNames()
		throws SQLException {
		Iterator<String> itChannelNames;
		JComboBox jcbChannelName;

		// get names and put them in the combo box
		itChannelNames = TableChannelsCache.getChannelNameList(strLocation).iterator();
		jcbChannelName = (JComboBox) getDataFields().getLast();
		jcbChannelName.removeAllItems();

		while (itChannelNames.hasNext()) {
			jcbChannelName.addItem(itChannelNames.next());
		}
	}

	/**
	 * Loads the channel names if a location is given.
	 * 
	 * @throws SQLException
	 */
	private void loadChannelNames(String strLocation)
		throws SQLException {

		// With no location the combo stays empty, because updateChannelNames reads the field, not
		// this parameter.
		if (strLocation != null) {
			updateChannelNames();
		}
	}

	/**
	 * Selects the given channel name in the combo box.
	 * 
	 * @param strChannelName
	 * @throws SQLException
	 */
	private void setChannelName(String strChannelName)
		throws SQLException {

		if (strChannelName != null) {
			JComboBox jcbChannelName = ((JComboBox) getDataFields().getLast());

			// Names not in the list leave the selection unchanged.
			jcbChannelName.setSelectedItem(strChannelName);
		}
	}

	public String getData() {
		// "-1" is returned when there is no location or selection, or when the lookup fails.
		String strData = "-1";

		try {
			String strChannelName = null;
			Object objChannelName = ((JComboBox) getDataFields()
					.getLast()).getSelectedItem();
			strChannelName = (objChannelName == null ? null : objChannelName.toString());
			if (strLocation != null && strChannelName != null) {
				strData = "" + TableChannelsCache.getID(strLocation,
						strChannelName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return strData;
	}

	public class ChannelNameActionListener
		implements ActionListener {
		public void actionPerformed(final ActionEvent ev) {
			validateValue(null);
			new Thread() {
				public void run() {
					if (isAutoApply()) {
						// Auto apply writes the channel ID into the node from this background
						// thread.
						xData.setInnerText(getData());
					}
				}
			}.start();
		}

	}

	public AdlMSimpleChannelField(final XMLNode xData, String strLanguageKey) {
		LinkedList<JComponent> llDataFields = new LinkedList<JComponent>();

		JComboBox cbChannelName = new JComboBox();
		llDataFields.add(cbChannelName);

		try {
			// The node text holds the channel ID, so the location is that channel's; it is read once
			// and never refreshed. A missing or non-numeric ID gives no location.
			int iChannelID = -1;
			try {
				iChannelID = Integer.parseInt(xData.getInnerText());
			} catch (NumberFormatException e) {
			}
			strLocation = TableChannelsCache.getLocation(iChannelID);
			loadChannelNames(strLocation);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		init(xData, strLanguageKey, llDataFields);

		// The listener is added after filling and init, so loading the names triggers no
		// validation or apply.
		cbChannelName.addActionListener(new ChannelNameActionListener());
	}
}
