/*
 * Edits an ordered list of channel IDs. An embedded AdlMChannelField picks one channel or a whole
 * location, "add" appends it, and the list buttons remove entries or move them up or down.
 * llChannels holds Channel objects and lmChannels their display names; every command changes both
 * at the same indexes so they stay aligned. setData parses comma-separated IDs and drops unknown
 * and repeated ones, while getData writes the IDs back separated by ", ".
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.mssql.TableChannelsCache;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class AdlMChannelList extends AdlMDataField {

	/*******************************************************************
	 * Konstanten
	 *******************************************************************/
	
	protected static final boolean	DEBUG = false;

	protected static final String	ADD = "images//add.gif";
	protected static final String	UP = "images//up.gif";
	protected static final String	SUB = "images//sub.gif";
	protected static final String	DOWN = "images//down.gif";
	
	/*******************************************************************
	 * Instanzvariablen
	 *******************************************************************/
	
	protected AdlMChannelField	myChannelField		= null;
	protected JList				jlChannels			= null;
	protected DefaultListModel	lmChannels			= null;
	protected LinkedList<Channel>	llChannels			= null;
	
	/*******************************************************************
	 * Datentypen
	 *******************************************************************/
	
	protected class Channel{
		public String				strID			= null;
		public String				strName			= null;
		
		public boolean isValid(){
			if (strID!=null) return true;
			else return false;
		}
		
		/**
		 * Equality is by ID alone; a null ID or a non-Channel argument ends in a caught exception
		 * and gives false.
		 */
		public boolean equals(Object obj){
			try{
				return strID.equals(((Channel)obj).strID);
			}
			catch (NullPointerException ex){ return false; }
			catch (ClassCastException ex){ return false; }
		}
		
		public String toString(){
			return "Channel["+strID+", "+strName+"]";
		}
		
		/**
		 * Leaves strID null, and so the channel invalid, when the text is not an integer, the
		 * cache lacks a location or name for it, or the lookup throws SQLException; the display
		 * name is the location, a dot and the channel name.
		 */
		public Channel(String strChannelID){
			try{
				// Trimming lets text from getData parse back, since "12, 13" splits into "12" and
				// " 13".
				strChannelID = strChannelID.trim();
				int iChannelID = Integer.parseInt(strChannelID);
				String strLocation = TableChannelsCache.getLocation(iChannelID);
				String strChannelName = TableChannelsCache.getChannelName(iChannelID);
				if (strLocation==null || strChannelName==null) return;
				strID			= strChannelID;
				strName			= strLocation+"."+strChannelName;
			}
			catch (NumberFormatException ex){}
			catch (SQLException ex) {}
		}
	}
	
	/*******************************************************************
	 * Daten
	 *******************************************************************/
	
	public void setData(String strData){
		// Null gives an empty list; limit -1 keeps empty tokens, which fail to parse and are
		// dropped.
		String[] arrChannels = (strData==null)?new String[0]:strData.split(",",-1);
		LinkedList<Channel> llChannels = new LinkedList<Channel>();
		for (String strChannel: arrChannels){
			Channel channel = new Channel(strChannel);
			// contains uses Channel.equals, so a repeated ID keeps only its first position; "5, 7,
			// 5" becomes "5, 7".
			if (channel.isValid() && !llChannels.contains(channel))
				llChannels.add(channel);
		}
		lmChannels.removeAllElements();
		for (Channel channel: llChannels){
			lmChannels.addElement(channel.strName);
		}
		// The field is replaced only after the display model is refilled; the local variable
		// shadows it until then.
		this.llChannels = llChannels;
	}
	
	public String getData(){
		StringBuilder sbData = new StringBuilder();
		Iterator<Channel> itChannels = llChannels.iterator();
		boolean isFirst = true;
		while (itChannels.hasNext()){
			// The ", " separator matches the trimming that Channel does when the text is read
			// back.
			if (!isFirst) sbData.append(", ");
			sbData.append(itChannels.next().strID);
			isFirst = false;
		}
		return sbData.toString();
	}
	
	/*******************************************************************
	 * ActionCommands
	 *******************************************************************/
	
	public void actionPerformed(ActionEvent e){
		String strCommand = e.getActionCommand();
		
		if ("add".equals(strCommand)){
			// Appends the field's value to the current text and reparses it; an all-channels
			// choice appends the whole ID list, and IDs already present keep their old place.
			setData(getData()+", "+myChannelField.getData());
			applyChanges();
			// Selects and scrolls to the last entry, which is the previous last entry if nothing
			// new was accepted.
			jlChannels.setSelectedIndex(llChannels.size()-1);
			jlChannels.ensureIndexIsVisible(llChannels.size()-1);
		}
		else if ("sub".equals(strCommand)){
			// getSelectedIndices is ascending, and each removal shifts later entries down by one,
			// so the s-th index is reduced by s; a selection of {1,3} removes index 1, then index
			// 2, which was 3.
			int[] arrIndex = jlChannels.getSelectedIndices();
			for (int s=0; s<arrIndex.length; s++){
				lmChannels.removeElementAt(arrIndex[s]-s);
				llChannels.remove(arrIndex[s]-s); 
			}
		}
		else if ("up".equals(strCommand)){
			// getSelectedIndex gives the smallest selected index, or -1 when none is selected, so
			// moving up needs an index above 0.
			int iIndex = jlChannels.getSelectedIndex();
			if (iIndex>0){
				// The post-decrement removes at the old index and then reinserts one place higher;
				// moving index 2 removes at 2 and inserts at 1.
				Channel channel = llChannels.remove(iIndex); lmChannels.removeElementAt(iIndex--);
				llChannels.add(iIndex, channel); lmChannels.insertElementAt(channel.strName, iIndex);
				jlChannels.setSelectedIndex(iIndex);
				jlChannels.ensureIndexIsVisible(iIndex);
			}
		}
		else if ("down".equals(strCommand)){
			int iIndex = jlChannels.getSelectedIndex();
			// Moving down needs a selection that is not the last entry; the post-increment
			// reinserts the channel one place lower.
			if (iIndex>-1 && iIndex<llChannels.size()-1){
				Channel channel = llChannels.remove(iIndex); lmChannels.removeElementAt(iIndex++);
				llChannels.add(iIndex, channel); lmChannels.insertElementAt(channel.strName, iIndex);
				jlChannels.setSelectedIndex(iIndex);
				jlChannels.ensureIndexIsVisible(iIndex);
			}
		}
		
		// The superclass handler runs after every command, including unrecognised ones.
		super.actionPerformed(e);
	}
	
	/*******************************************************************
	 * Getter
	 *******************************************************************/
	
	public AdlMChannelField getChannelField(){
		return myChannelField;
	}
	
	public JList getJListChannels(){
		return jlChannels;
	}
	
	/*******************************************************************
	 * Konstruktoren
	 *******************************************************************/
	
	public AdlMChannelList(){
		
	}
	
	public AdlMChannelList(XMLNode xData, String strLanguageKey){
		//create the wanted datafields: textfields, etc.
		LinkedList<JComponent> llDataFields = new LinkedList<JComponent>();
		
		// The embedded picker gets its own separate "channel" node and canSelectAll true, so a
		// whole location can be added at once; its combo boxes become this field's first
		// components.
		myChannelField = new AdlMChannelField(new XMLNode("channel"),"channel",true);
		llDataFields.addAll(myChannelField.getDataFields());
		JButton jbAdd = new JButton(new ImageIcon(ADD));
		jbAdd.setActionCommand("add");
		llDataFields.add(jbAdd);
		jbAdd.addActionListener(this);
		
		lmChannels = new DefaultListModel();
		jlChannels = new JList(lmChannels);
		// Multiple selection lets "sub" remove several entries at once; "up" and "down" act only
		// on the first selected.
		jlChannels.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane listScrollPane;
		listScrollPane = new JScrollPane(jlChannels);
		listScrollPane.setPreferredSize(new Dimension(1,1)); 
		llDataFields.add(listScrollPane);
		
		JButton jbSub = new JButton(new ImageIcon(SUB));
		jbSub.setActionCommand("sub");
		llDataFields.add(jbSub);
		jbSub.addActionListener(this);
		JButton jbUp = new JButton(new ImageIcon(UP));
		jbUp.setActionCommand("up");
		llDataFields.add(jbUp);
		jbUp.addActionListener(this);
		JButton jbDown = new JButton(new ImageIcon(DOWN));
		jbDown.setActionCommand("down");
		llDataFields.add(jbDown);
		jbDown.addActionListener(this);
		
		//register datafield and corresponding languagelabel
		init(xData, strLanguageKey, llDataFields);
	}
}
