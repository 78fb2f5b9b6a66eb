package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.DateFormatFactory;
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
 * ADLM property form for removing a whole channel.
 *
 */
public class AdlMContentMaintenanceDeleteChannel extends AdlMContent implements PropertyChangeListener
{
  /**
	 * Version number for object serialization.
	 */
	public static final long serialVersionUID = 42;

	/**
	 * Reference to channel selection field.
	 */
	private AdlMChannelField fChannelSelect = null;

	// Connection to XML data fields with displayed data

	/**
	 * Current node for the selected channel.
	 */
	private XMLNode xChannel = null;
	 /**
	  * Current node for the channel ID.
	   */
	private XMLNode xChannelID = null;
	 /** 
	  * Current node for the number of measurements.
	   */
	private XMLNode xMeasurements = null;
	 /**
	  * Current node for the timestamp of the first measurement.
	   */
	private XMLNode xFirstTimestamp = null;
	 /**
	  * Current node for the timestamp of the last measurement. 
	  */
	private XMLNode xLastTimestamp = null;

	// Connection to XML data fields with displayed interval

	/**
	 * Current node for the time interval of measurements that shall be removed.
	 */
	private XMLNode xIntervalChoice = null;
	 /**
	  * Current node for the interval start timestamp.
	   */
	private XMLNode xTimestampFrom = null;
	/**
	 * Current node for the interval end timestamp.
	  */
	private XMLNode xTimestampTo = null;

	/**
	 * List with all data fields on the user interface.
	 */
	private LinkedList <AdlMDataField> llAdlMDataFields = new LinkedList <AdlMDataField> ();

	/**
	 * Progress bar shown while a background process is running.
	 */
	private JProgressBar progress = null;
	
	/**
	 * Constructor for the maintenance-delete-channel-dialogbox.
	 */
	public AdlMContentMaintenanceDeleteChannel( XMLNode xNull ) throws Exception
	{
		super( xNull );
		
		addFields();
	}

	/**
	 * This method will be started in a seperate thread because it could take
	 * several minutes. If no measurements remain afterwards, the channel
	 * itself is removed.
	 *
	 * @param strChannelID
	 *            The ID of the channel from which the measurements shall be
	 *            removed.
	 * @param strFrom
	 *            Start timestamp of the interval.
	 * @param strTo
	 *            End timestamp of the interval.
	 */
	protected void deleteChannel( final String strChannelID, String strFrom, String strTo )
	{
		// The anonymous Thread overloads start(...) to store the arguments in its own fields
		// before calling the real start(). Fields written before Thread.start() are visible in
		// run().
		new Thread()
		{
			protected String strChannelID;
			protected String strFrom;
			protected String strTo;
			
			public void start( String strChannelID, String strFrom, String strTo )
			{
				this.strChannelID = strChannelID;
				this.strFrom = strFrom;
				this.strTo = strTo;
				this.start();
			}
			
			public void run()
			{
				// Nothing is deleted when no channel ID is given or the ID is "-1".
				if( strChannelID != null && !"-1".equals( strChannelID ) )
				{
					SqlConnection con = null;
					try
					{
						con = new SqlConnection();
						setProgress( "delete_channel" );
				
						TableMeasurements.deleteMeasurements( con, strChannelID, strFrom, strTo ); // Delete measurements
						
						setProgress( "reading_database" );
						// Count and timestamps of the channel just deleted from are read again so the
						// displayed details match the data that remains.
						PreparedStatement ps = TableMeasurements.prepareCount( con, strChannelID );
						// The range Long.MIN_VALUE..Long.MAX_VALUE counts every measurement of the
						// channel.
						long count = TableMeasurements.doCount( ps, Long.MIN_VALUE, Long.MAX_VALUE );
						xMeasurements.setInnerText( ""+count );
						long timestamp = TableMeasurements.getFirstTimestampChannel( con, strChannelID );
						xFirstTimestamp.setInnerText( ""+timestamp );
						timestamp = TableMeasurements.getLastTimestampChannel( con, strChannelID );
						xLastTimestamp.setInnerText( ""+timestamp );
						
						// Metadata and the channel row are removed only when no measurements
						// remain, so an interval delete keeps the channel.
						if( count == 0 )
						{
							setProgress( "delete_channel" );
							TableMetaData.deleteMetaData( con, strChannelID );
							TableChannels.deleteChannel( con, strChannelID );
						}
							
						setProgress( null );
						con.close();
						// The cache is refreshed before the selection field is updated, so a
						// removed channel drops out of the list.
						TableChannelsCache.updateCache();
						fChannelSelect.update();
						
						// Set focus to last field of the channel selection
						fChannelSelect.getDataFields().getLast().grabFocus();
					} catch( SQLException ex )
					{
						ex.printStackTrace();
						// con is still null if connecting failed.
						try { con.close(); } catch( Exception e ) {}
						setProgress( null );
						JOptionPane.showMessageDialog( AdlMMainFrame.myAdlMMainFrame, ex.getMessage() );
					}
				}
			}
		}.start( strChannelID, strFrom, strTo );
	}
	
	/**
	 * Returns the start date as long of interval.
	 */
	private String getFrom()
	{
		String strChoice = this.xIntervalChoice.getInnerText();
		// Choices are 0 all, 1 after, 2 before, 3 between. "All" and "before" have no lower bound,
		// so Long.MIN_VALUE is used.
		if( "0".equals( strChoice ) || "2".equals( strChoice ) ) { return Long.toString( Long.MIN_VALUE ); }
		else { return this.xTimestampFrom.getInnerText(); }
	}
	
	/**
	 * Returns the end date as long of interval.
	 */
	private String getTo()
	{
		String strChoice = this.xIntervalChoice.getInnerText();
		// "All" and "after" have no upper bound, so Long.MAX_VALUE is used.
		if( "0".equals( strChoice ) || "1".equals( strChoice ) ) { return Long.toString( Long.MAX_VALUE ); }
		else { return this.xTimestampTo.getInnerText(); }
	}
	
	/**
	 * This method is called when the user presses any button in the user
	 * interface action panel. After confirmation, the measurements of the
	 * selected channel in the chosen interval are removed by
	 * {@link #deleteChannel(String, String, String)}.
	 *
	 * @param iButtonIndex
	 *            The index of the button that was pressed (0 based, from left
	 *            to right).
	 */
	@Override
	public void executeAction( int iButtonIndex )
	{
		int iWarningResult = JOptionPane.showConfirmDialog( AdlMMainFrame.myAdlMMainFrame, AdlmDictionary.translate( "really_delete_channel" ), AdlmDictionary.translate( "attention" ), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
		// OK_OPTION has the same value as YES_OPTION, so this accepts the Yes button.
		if( iWarningResult == JOptionPane.OK_OPTION )
		{
			deleteChannel( xChannel.getInnerText(), getFrom(), getTo() );
		}
	}
	
	/**
	 * Calculates the start of the next day in local time, using the raw
	 * offset of the time zone, and returns it as milli seconds from
	 * January 01, 1970.
	 */
	private String getNextMidnight()
	{
		// Rounds up to the next whole day in local time. Example: now 90,000,000 and offset
		// 3,600,000 give 93,600,000 / 86,400,000 = 1, plus 1 = 2. Then 2 × 86,400,000 =
		// 172,800,000, minus the offset = 169,200,000.
		final long lDay = 86400000;
		long lTime = System.currentTimeMillis();
		// Only the raw offset is added, so daylight saving time is not taken into account.
		lTime += DateFormatFactory.getRawOffset();
		lTime = lTime / lDay + 1;
		lTime = lTime * lDay;
		lTime -= DateFormatFactory.getRawOffset();
		return Long.toString( lTime );
	}
	
	/**
	 * Listener for bottom combo box changes. Two text fields must be passed for activation/deactivation.
	 */
	class IntervalChangeListener implements PropertyChangeListener
	{
		/**
		 * From date field.
		 */
		private AdlMDataField dfFrom = null;
		
		/**
		 * To date field.
		 */
		private AdlMDataField dfTo = null;
		
		/**
		 * Constructor.
		 * @param dfFrom The text field with the start date of the interval.
		 * @param dfTo The text field with the end date.
		 */
		public IntervalChangeListener( AdlMDataField dfFrom, AdlMDataField dfTo )
		{
			this.dfFrom = dfFrom;
			this.dfTo = dfTo;
		}
		
		public void propertyChange( PropertyChangeEvent evt )
		{
			String strChoice = xIntervalChoice.getInnerText();
			// These enable states must follow the same order as the langcombo entries in
			// addFields.
			if( "0".equals( strChoice ) ) // All
			{
				dfFrom.setEnabled( false );
				dfTo.setEnabled( false );
			} else if( "1".equals( strChoice ) ) // After
			{
				dfFrom.setEnabled( true );
				dfTo.setEnabled( false );
			} else if( "2".equals( strChoice ) ) // Before
			{
				dfFrom.setEnabled( false );
				dfTo.setEnabled( true );
			} else if( "3".equals( strChoice ) ) // Between
			{
				dfFrom.setEnabled( true );
				dfTo.setEnabled( true );
			}
		}
	}
	
	/**
	 * Adds the different fields to the user interface.
	 * This method will be called from the constructor.
	 */
	private void addFields() throws Exception
	{
		AdlMDataField df = null;

		// First channel for choice
		df = addDataField( xChannel = new XMLNode(), "channel",	"channel" );
		df.setAutoApply( true );
		llAdlMDataFields.add( df );
    fChannelSelect = ( AdlMChannelField )df;

		// Detailed channel information
		df = addDataField( xChannelID = new XMLNode(), "channelid", "int" );
		// The detail fields are read-only and refresh on their own when propertyChange writes new
		// values into their nodes.
		df.setEnabled( false ); df.setAutoUpdate( true );
		llAdlMDataFields.add( df );
		df = addDataField( xMeasurements = new XMLNode(), "datasets", "int" );
		df.setEnabled( false ); df.setAutoUpdate( true );
		llAdlMDataFields.add( df );
		// The timestamp nodes start at "0" so the datetime fields have a number to show before a
		// channel is chosen.
		df = addDataField( xFirstTimestamp = new XMLNode( null, "0" ),	"first_dataset", "datetime" );
		df.setEnabled( false ); df.setAutoUpdate( true );
		llAdlMDataFields.add( df );
		df = addDataField( xLastTimestamp = new XMLNode( null, "0" ),	"last_dataset", "datetime" );
		df.setEnabled( false ); df.setAutoUpdate( true );
		llAdlMDataFields.add( df );
		xChannel.addPropertyChangeListener( this ); // Update channel details on selection

    // Create progress bar
		progress = new JProgressBar();
		progress.setStringPainted( true );
		// The bar starts hidden and the action buttons enabled.
		setProgress( null );
    // Add to panel
		JPanel jpProgress = new JPanel( new GridLayout( 1, 0 ) ); 
		jpProgress.setBorder( BorderFactory.createEmptyBorder( 20, 0, 0, 0 ) );
		jpProgress.add( new JLabel( " " ) );
		jpProgress.add( progress );
		jpProgress.add( new JLabel( " " ) );
		pData.add( jpProgress, cLast );

    // Bottom combo box
		AdlMDataField dfIntervalChoice = addDataField( xIntervalChoice = new XMLNode( null, "0" ), "delete_data", 	"langcombo:combo_all|combo_after|combo_before|combo_between" );
		dfIntervalChoice.setAutoApply( true );
		llAdlMDataFields.add( dfIntervalChoice );
		// "From" defaults to the next local midnight and "to" defaults to 0. Both start disabled
		// to match the default choice "0" (all).
		AdlMDataField dfFrom = addDataField( xTimestampFrom = new XMLNode( null, getNextMidnight() ),	"combo_after", "datetime" );
		dfFrom.setEnabled( false ); dfFrom.setAutoApply( true );
		llAdlMDataFields.add( dfFrom );
		AdlMDataField dfTo = addDataField( xTimestampTo = new XMLNode( null, "0" ),	"combo_before", "datetime" );
		dfTo.setEnabled( false ); dfTo.setAutoApply( true );
		llAdlMDataFields.add( dfTo );
		xIntervalChoice.addPropertyChangeListener( new IntervalChangeListener( dfFrom, dfTo ) );
		
		// Input fields
		pushUpFields();

		// Add action
		addAction( "button_delete_channel" ); // Delete button
	}
	
	/**
	 * A non-null message disables every action button while work is running, so a second delete
	 * cannot be started. Null hides the bar and re-enables them.
	 */
	protected void setProgress( String strMessage )
	{
		if( strMessage == null )
		{
			for( Component com : pActions.getComponents() )
			{
				com.setEnabled( true );
			}
			progress.setIndeterminate( false );
			progress.setVisible( false );
		} else
		{
			for( Component com : pActions.getComponents() )
			{
				com.setEnabled( false );
			}
			progress.setVisible( true );
			progress.setIndeterminate( true );
			progress.setString( AdlmDictionary.translate( strMessage ) );
		}
	}
	
	public void propertyChange( PropertyChangeEvent evt )
	{
		SqlConnection con = null;
		try
		{
			con = new SqlConnection();
			setProgress( "reading_database" );
			
			// Displayed values are reset before querying, so the details of a previously selected
			// channel are not left on screen.
			String strChannelID = xChannel.getInnerText();
			xChannelID.setInnerText( strChannelID );
			xMeasurements.setInnerText( null );
			xFirstTimestamp.setInnerText( "0" );
			xLastTimestamp.setInnerText( "0" );
			PreparedStatement ps = TableMeasurements.prepareCount( con, strChannelID );
			long count = TableMeasurements.doCount( ps, Long.MIN_VALUE, Long.MAX_VALUE );
			xMeasurements.setInnerText( ""+count );
			
			long timestamp = TableMeasurements.getFirstTimestampChannel( con, strChannelID );
			xFirstTimestamp.setInnerText( ""+timestamp );
			timestamp = TableMeasurements.getLastTimestampChannel( con, strChannelID );
			xLastTimestamp.setInnerText( ""+timestamp );
					
			con.close();
		} catch( SQLException ignore )
		{
			ignore.printStackTrace();
			// con is still null if connecting failed.
			try { con.close(); } catch( Exception e ) {}
		}
		
		// This sits outside the try block so the buttons are re-enabled even when the query fails.
		setProgress( null );
	}
	
	public void updateContent()
	{
		try
		{
	    fChannelSelect.update();
		} catch( SQLException ignoreSQL ) {}
	}
}
