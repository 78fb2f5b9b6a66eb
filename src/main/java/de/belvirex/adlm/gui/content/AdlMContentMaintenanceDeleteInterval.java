package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.DateFormatFactory;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.mssql.SqlConnection;
import de.belvirex.adlm.mssql.TableMeasurements;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.Component;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * ADLM property form for removing measurements in the whole database from a
 * specified time interval.
 *
 */
public class AdlMContentMaintenanceDeleteInterval extends AdlMContent implements PropertyChangeListener
{
  /**
	 * Version number for object serialization.
	 */
	public static final long serialVersionUID = 42;

	// Connection to XML data fields

	/**
	 * Current node for the time interval. 
	 */
	private XMLNode xChoice = null;

	/**
	 * Current node for the interval start timestamp.
	 */
	private XMLNode xTimestampFrom = null;
	
	/**
	 * Current user interface element with the start timestamp of the interval.
	 */
	private AdlMDataField dfFrom = null;

	/**
	 * Current node for the interval end timestamp.
	 */
	private XMLNode xTimestampTo = null;
	
	/**
	 * Current user interface element with the end timestamp of the interval.
	 */
	private AdlMDataField dfTo = null;

	/**
	 * List with all data fields on the user interface.
	 */
	private LinkedList <AdlMDataField> llAdlMDataFields = new LinkedList <AdlMDataField> ();

	/**
	 * Progress bar shown while a background process is running.
	 */
	private JProgressBar progress = null;

	/**
	 * Constructor for the maintenance-delete-interval-dialogbox.
	 */
	public AdlMContentMaintenanceDeleteInterval( XMLNode xNull ) throws Exception
	{
		super( xNull );
		
		addFields();
	}

	/**
	 * This method will be started in a seperate thread because it could take several
	 * minutes.
	 *
	 * @param strFrom
	 *            Start timestamp of the interval.
	 * @param strTo
	 *            End timestamp of the interval.
	 */
	protected void deleteMeasurements( final String strFrom, final String strTo )
	{
		new Thread()
		{
			protected String strFrom;
			protected String strTo;
			
			public void start( String strFrom, String strTo )
			{
				this.strFrom = strFrom;
				this.strTo = strTo;
				this.start();
			}
			
			public void run()
			{
				// The delete runs only when both bounds are present.
				if( strFrom != null && strTo != null )
				{
					SqlConnection con = null;
					try
					{
						con = new SqlConnection();
						// Buttons stay disabled until the delete returns.
						setProgress( "delete_measurements" );
						TableMeasurements.deleteMeasurements( con, strFrom, strTo ); // Delete measurements
						setProgress( null );
						con.close();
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
		}.start( strFrom, strTo );
	}

	/**
	 * This method is called when the user presses any button in the user
	 * interface action panel. After confirmation, the measurements in the
	 * chosen interval are removed by {@link #deleteMeasurements(String, String)}.
	 *
	 * @param iButtonIndex
	 *            The index of the button that was pressed (0 based, from left
	 *            to right).
	 */
	@Override
	public void executeAction( int iButtonIndex )
	{
		int iWarningResult = JOptionPane.showConfirmDialog( AdlMMainFrame.myAdlMMainFrame, AdlmDictionary.translate( "really_delete_interval" ), AdlmDictionary.translate( "attention" ), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
		// OK_OPTION has the same value as YES_OPTION, so this accepts the Yes button.
		if( iWarningResult == JOptionPane.OK_OPTION )
		{
			deleteMeasurements( getFrom(), getTo() );
		}
	}
	
	/**
	 * Returns the start date as long of interval. If only "before" is chosen,
	 * the smallest possible value is returned.
	 */
	private String getFrom()
	{
		String strChoice = xChoice.getInnerText();
		// Choices are 0 after, 1 before, 2 between; this form has no "all" choice. "Before" has no
		// lower bound.
		if( "1".equals( strChoice ) ) { return Long.toString( Long.MIN_VALUE ); }
		else { return xTimestampFrom.getInnerText(); }
	}
	
	/**
	 * Returns the end date as long of interval. If only "after" is chosen,
	 * the largest possible value is returned.
	 */
	private String getTo()
	{
		String strChoice = xChoice.getInnerText();
		// "After" has no upper bound.
		if( "0".equals( strChoice ) ) { return Long.toString( Long.MAX_VALUE ); }
		else { return this.xTimestampTo.getInnerText(); }
	}
	
	/**
	 * Calculates the start of the next day in local time, using the raw
	 * offset of the time zone, and returns it as milli seconds from
	 * January 01, 1970.
	 */
	private String getNextMidnight()
	{
		// Same rounding as in the channel form. Example: now 90,000,000 and offset 3,600,000 give
		// day 1 + 1 = 2, then 172,800,000 − 3,600,000 = 169,200,000.
		final long lDay = 86400000;
		long lTime = System.currentTimeMillis();
		lTime += DateFormatFactory.getRawOffset();
		lTime = lTime / lDay + 1;
		lTime = lTime * lDay;
		lTime -= DateFormatFactory.getRawOffset();
		return Long.toString( lTime );
	}
	
	/**
	 * Adds the different fields to the user interface.
	 * This method will be called from the constructor.
	 */
	private void addFields() throws Exception
	{
		// Bottom combo box
		AdlMDataField dfChoice = addDataField( xChoice = new XMLNode( null, "0" ), "delete_data", 	"langcombo:combo_after|combo_before|combo_between" );
		dfChoice.setAutoApply( true );
		llAdlMDataFields.add( dfChoice );
		dfFrom = addDataField( xTimestampFrom = new XMLNode( null, getNextMidnight() ),	"combo_after", "datetime" );
		// "From" is enabled and "to" disabled to match the default choice "0" (after).
		dfFrom.setEnabled( true ); dfFrom.setAutoApply( true );
		llAdlMDataFields.add( dfFrom );
		dfTo = addDataField( xTimestampTo = new XMLNode( null, "0" ),	"combo_before", "datetime" );
		dfTo.setEnabled( false ); dfTo.setAutoApply( true );
		llAdlMDataFields.add( dfTo );
		xChoice.addPropertyChangeListener( this );
		
    // Create progress bar
		progress = new JProgressBar();
		progress.setStringPainted( true );
		setProgress( null );
    // Add JProgressBar to a JPanel
		JPanel jpProgress = new JPanel( new GridLayout( 1, 0 ) ); 
		jpProgress.setBorder( BorderFactory.createEmptyBorder( 20, 0, 0, 0 ) );
		jpProgress.add( new JLabel( " " ) );
		jpProgress.add( progress );
		jpProgress.add( new JLabel( " " ) );
		pData.add( jpProgress, cLast );
		
		// Input fields
		pushUpFields();
		
		// Add action
		addAction( "button_delete_interval" );
	}
	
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

	/**
	 * Listener for bottom combo box changes.
	 * Two text fields must be activated/deactivated.
	 */
	public void propertyChange( PropertyChangeEvent evt )
	{
		String strChoice = xChoice.getInnerText();
		// The choice indices must stay in the same order as the langcombo entries in addFields.
		if( "0".equals( strChoice ) ) // After
		{
			dfFrom.setEnabled( true );
			dfTo.setEnabled( false );
		} else if( "1".equals( strChoice ) ) // Before
		{
			dfFrom.setEnabled( false );
			dfTo.setEnabled( true );
		} else if( "2".equals( strChoice ) ) // Between
		{
			dfFrom.setEnabled( true );
			dfTo.setEnabled( true );
		}
	}
}
