/*
 * Swing panel that moves all measurements of one channel into another channel and then deletes the
 * source channel. addFields builds two identical field groups: index 0 is the old (source) channel
 * and index 1 is the new (target) channel. Choosing a channel in either group fires
 * propertyChange, which reads its ID, measurement count and first and last timestamps from the
 * database into read-only fields. executeAction compares the two time ranges to choose the
 * confirmation text and icon, and on Yes it runs moveChannel on a background thread. setProgress
 * disables the action buttons and shows an indeterminate bar while database work runs.
 */
package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.gui.content.data.AdlMChannelField;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.mssql.SqlConnection;
import de.belvirex.adlm.mssql.TableChannels;
import de.belvirex.adlm.mssql.TableChannelsCache;
import de.belvirex.adlm.mssql.TableMeasurements;
import de.belvirex.adlm.mssql.TableMetaData;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.Component;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Ersetzt die Daten eines Channels durch die eines anderen Channels
 * 
 */
public class AdlMContentMaintenanceMergeChannels extends AdlMContent implements PropertyChangeListener
{
	public static final long serialVersionUID = 42;

	/**
	 * Every array here has two slots, indexed like the field groups: 0 is the old channel and 1 is
	 * the new channel.
	 */
	private AdlMChannelField[] myChannelFields  = new AdlMChannelField[2];
	private XMLNode[] xChannel                  = new XMLNode[2];
	private XMLNode[] xChannelID                = new XMLNode[2];
	private XMLNode[] xMeasurements             = new XMLNode[2];
	private XMLNode[] xFirstTimestamp           = new XMLNode[2];
	private XMLNode[] xLastTimestamp            = new XMLNode[2];
	private LinkedList<AdlMDataField> llAdlMDataFields                  = new LinkedList<>();
	private JProgressBar progress                                         = null;
	
	/** Verknüpft die Daten eines Channels durch die eines anderen Channels Elementen */	
	public AdlMContentMaintenanceMergeChannels(final XMLNode xNull) throws Exception
	{
		super(xNull);
		
		addFields();
	}
	
	/**
	 * Löscht einen Channel. Die einzelnen Datenbankoperationen werden in einem separaten Thread ausgeführt
	 * 
	 * @param strChannelID - die zu löschende Channel_ID
	 */
	protected void deleteChannel(final String strChannelID)
	{
		// The anonymous Thread overloads start(String) to store the ID before it calls the real
		// start(), so run() reads the value on the new thread.
		new Thread()
		{	
			protected String strChannelID;
			
			public void start(final String strChannelID)
			{
				this.strChannelID = strChannelID;
				
				start();
			}
			
			public void run()
			{
				// "-1" is treated as no channel selected, and nothing is deleted.
				if(strChannelID!=null && !"-1".equals(strChannelID))
				{
					SqlConnection con = null;
					try
					{
						con = new SqlConnection();
						
						setProgress("delete_channel");
						
						// The measurements and metadata stored under the ID are removed before the
						// channel row itself.
						TableMeasurements.deleteMeasurements(con,strChannelID);
						TableMetaData.deleteMetaData(con,strChannelID);
						TableChannels.deleteChannel(con,strChannelID);
						setProgress(null);
						
						con.close();
						// The cache is refreshed after the connection is closed, so the update of
						// group 0 that follows no longer lists the deleted channel.
						TableChannelsCache.updateCache();
						
						myChannelFields[0].update();
					}
					catch(SQLException ex)
					{
						ex.printStackTrace();
						// con is still null if connecting failed.
						try { con.close(); } catch(Exception e) {}
						setProgress(null);
						JOptionPane.showMessageDialog(AdlMMainFrame.myAdlMMainFrame, ex.getMessage());
					}			
				}
			}
		}.start(strChannelID);
	}
	
	/**
	 * Verschiebt einen Channel an einen anderen Channel und löscht anschließens den ursprünglichen Channel.<br>
	 * <b>Warnung:</b> aktuell dürfen die zu behandelnden Zeiträume der Kanäle nicht überlappen!
	 * 
	 * @param strFrom - Quell Channel_ID
	 * @param strTo - Ziel Channel_ID
	 */
	protected void moveChannel(final String strFrom, final String strTo)
	{		
		new Thread()
		{
			protected String strFrom, strTo;
			
			public void start(final String strFrom, final String strTo)
			{
				this.strFrom = strFrom;
				this.strTo = strTo;
				
				start();
			}
			
			public void run()
			{
				// Identical IDs are rejected because moving a channel into itself and then
				// deleting the source would delete the target channel.
				if(strFrom!=null && !"-1".equals(strFrom) && strTo!=null && !"-1".equals(strTo) && !strFrom.equals(strTo))
				{
					SqlConnection con = null;
					try
					{
						con = new SqlConnection();
						
						setProgress("move_channel");
						
						// The measurements are moved first, and only afterwards are the source's
						// metadata and channel row deleted.
						TableMeasurements.moveMeasurements(con,strFrom,strTo);
						
						TableMetaData.deleteMetaData(con,strFrom);
						TableChannels.deleteChannel(con,strFrom);
						
						con.close();
						
						TableChannelsCache.updateCache();
						
						myChannelFields[1].update();
						
						// This synthetic event has xChannel[0] as its source, so propertyChange
						// re-reads the statistics of the old group on this worker thread.
						propertyChange(new PropertyChangeEvent(xChannel[0],null,null,null));
						
						setProgress(null);
					}
					catch(SQLException ex)
					{
						// con is still null if connecting failed.
						try { con.close(); } catch(Exception e) {}
						setProgress(null);
						JOptionPane.showMessageDialog(AdlMMainFrame.myAdlMMainFrame,"Transfer fehlgeschlagen\n" + ex.getMessage());
					}
				}
			}
		}.start(strFrom,strTo);
	}
	
	@Override
	public void executeAction(int iButtonIndex)
	{
		// These default to 0, and a NumberFormatException keeps 0 for every value not parsed yet.
		long    lOldStart   = 0;
		long    lOldEnd     = 0;
		long    lNewStart   = 0;
		long    lNewEnd     = 0;
		
		String  strWarning  = "really_merge_channels";
		int     iWarningType = JOptionPane.ERROR_MESSAGE;
		int     iWarningResult;
		
		try
		{
			lOldStart   = Long.parseLong(xFirstTimestamp[0].getInnerText());
			lOldEnd     = Long.parseLong(xLastTimestamp[0].getInnerText());
			lNewStart   = Long.parseLong(xFirstTimestamp[1].getInnerText());
			lNewEnd     = Long.parseLong(xLastTimestamp[1].getInnerText());
		}
		catch(NumberFormatException e) {}
		
		// This is an interval overlap test: old 100–200 and new 150–300 give 100≤300 and 150≤200,
		// so overlap. With no channels chosen, all values are 0 and the test also reports overlap.
		if(lOldStart<=lNewEnd && lNewStart<=lOldEnd)
		{	
			strWarning = "warning_time_interval_overlap";
		}
		else if(lNewStart<lOldStart)	
		{
			strWarning = "really_write_in_old_channel";
		}
		else
		{
			// Only a target that lies entirely after the source lowers the icon to a warning and
			// keeps the default text.
			iWarningType = JOptionPane.WARNING_MESSAGE;
		}
		
		iWarningResult = JOptionPane.showConfirmDialog(AdlMMainFrame.myAdlMMainFrame,AdlmDictionary.translate(strWarning),AdlmDictionary.translate("attention"),JOptionPane.YES_NO_OPTION,iWarningType);		
		
		if(iWarningResult==JOptionPane.YES_OPTION)
		{
			// The data moves from the old channel (group 0) into the new channel (group 1), even
			// after an overlap warning if the user confirms.
			moveChannel(xChannel[0].getInnerText(),xChannel[1].getInnerText());
		}
	}

	private void addFields() throws Exception
	{
		AdlMDataField df = null;
		
		for(int s=0;s<2;s++)
		{
			if(s>0)
			{
				addSeparator();
			}
			
			// The channel field applies selections immediately, and its node gets a listener at
			// the end of the loop. The cast requires that the "channel" type yields an
			// AdlMChannelField.
			df = addDataField(xChannel[s]=new XMLNode(),s==0?"old_channel":"new_channel","channel");
			df.setAutoApply(true);
			llAdlMDataFields.add(df);
			myChannelFields[s]=(AdlMChannelField)df;
			
			
			// The remaining four fields in each group are read-only displays that propertyChange
			// fills in.
			df = addDataField(xChannelID[s]=new XMLNode(),"channelid","int");
			df.setEnabled(false);
			df.setAutoUpdate(true);
			llAdlMDataFields.add(df);
			
			df = addDataField(xMeasurements[s]=new XMLNode(),"datasets","int");
			df.setEnabled(false);
			df.setAutoUpdate(true);
			llAdlMDataFields.add(df);
			
			// The timestamps start as "0" so that executeAction can parse them before any channel
			// is chosen.
			df = addDataField(xFirstTimestamp[s]=new XMLNode(null,"0"),"first_dataset","datetime");
			df.setEnabled(false);
			df.setAutoUpdate(true);
			llAdlMDataFields.add(df);
			
			df = addDataField(xLastTimestamp[s]=new XMLNode(null,"0"),"last_dataset","datetime");
			df.setEnabled(false);
			df.setAutoUpdate(true);
			llAdlMDataFields.add(df);
			
			xChannel[s].addPropertyChangeListener(this);
		}
		
		// The bar must exist before setProgress runs, because setProgress dereferences it.
		progress = new JProgressBar();
		progress.setStringPainted(true);
		setProgress(null);
		
		// The blank labels on either side place the bar in the middle third of the one-row grid.
		JPanel jpProgress = new JPanel(new GridLayout(1,0));
		jpProgress.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
		jpProgress.add(new JLabel(" "));
		jpProgress.add(progress);
		jpProgress.add(new JLabel(" "));
		pData.add(jpProgress,cLast);
		
		pushUpFields();

		addHintField().showHint("merge_channels");
		for (AdlMDataField df2 : llDataFields) {
			df2.setHintField(null);
		}
	
		addAction("button_merge_channels");
	}
	
	/**
	 * A null message means idle: the buttons are enabled and the bar is hidden. Any other message
	 * is a dictionary key shown on the bar while the buttons are disabled.
	 */
	protected void setProgress(final String strMessage)
	{
		if (strMessage == null)
		{
			for (Component com : pActions.getComponents())
			{
				com.setEnabled(true);
			}
			
			progress.setIndeterminate(false);
			progress.setVisible(false);
		}
		else
		{
			for (Component com : pActions.getComponents())
			{
				com.setEnabled(false);
			}
			
			progress.setVisible(true);
			progress.setIndeterminate(true);
			progress.setString(AdlmDictionary.translate(strMessage));
		}
	}
	
	@Override
	public void updateContent()
	{
		try
		{
			// Both channel lists are reloaded, and an SQLException leaves them unchanged.
			myChannelFields[0].update();
			myChannelFields[1].update();
		}
		catch(SQLException e) {}
	}
	
	@Override
	public void propertyChange(final PropertyChangeEvent evt)
	{
		SqlConnection con = null;
		try
		{
			int channel = -1;
			
			if(evt != null)
			{
				// This finds which group's channel node fired. Events from any other source leave
				// channel at -1 and only reset the progress display.
				for(int s=0;s<2;s++)
				{
					if(evt.getSource().equals(xChannel[s]))
					{
						channel=s;
					}
				}
			}
			
			if(channel>-1)
			{
				con = new SqlConnection();
				
				setProgress("reading_database");
				
				String strChannelID = xChannel[channel].getInnerText();
				
				xChannelID[channel].setInnerText(strChannelID);
				
				PreparedStatement ps = TableMeasurements.prepareCount(con,strChannelID);
				// Counting over the full long range returns every measurement of the channel.
				long count = TableMeasurements.doCount(ps,Long.MIN_VALUE,Long.MAX_VALUE);
				xMeasurements[channel].setInnerText(count+"");
				
				long timestamp = TableMeasurements.getFirstTimestampChannel(con,strChannelID);
				xFirstTimestamp[channel].setInnerText(timestamp+"");
				
				timestamp = TableMeasurements.getLastTimestampChannel(con,strChannelID);
				xLastTimestamp[channel].setInnerText(timestamp+"");
				
				con.close();
			}
		}
		catch(SQLException ignore)
		{
			// TODO: more intelligent exception handling required?
			ignore.printStackTrace();
			// con is still null if connecting failed.
			try { con.close(); } catch(Exception e) {}
		}
		
		// This runs after both success and failure, so the buttons are re-enabled either way.
		setProgress(null);
	}
}
