package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.connection.Connection;
import de.belvirex.adlm.connection.Version;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.xml.XMLNode;

import java.util.Iterator;

/**
 * ADLM location property form for changing location data and execute
 * connections manually.
 *
 */
public class AdlMContentLocation extends AdlMContent
{
  /**
	 * Version number for object serialization.
	 */
	public static final long serialVersionUID = 42;

	/**
	 * Executes all connections of this location manually.
	 */
  private void executeAll()
  {
    // A separate Connection in manual mode ("m") is built for each child of "connections" and
    // handed to the manager one at a time.
    Iterator <XMLNode> iConnections = getNode().get( "connections" ).iterator();
    while( iConnections.hasNext() )
    {
      Connection con = new Connection( iConnections.next(), "m" /* = manually */ );
      AdlMMainFrame.myConnectionManager.executeConnectionManually( con );
    }
  }
  
  /**
   * Aborts the current connection, if there is one.
   */
  private void abortConnection()
  {
    AdlMMainFrame.myConnectionManager.abortConnection();
  }
  
	/**
	 * This method is called when the user presses any button in the button row at the bottom of the form.
	 * @param iButtonIndex The index of the button that was pressed (0 based, from left to right).
	 */
  @Override
	public void executeAction( int iButtonIndex )
	{
		switch ( iButtonIndex )
		{
			case 0:
        applyChanges();
        break;
			case 1:
        executeAll();
        break;
      case 2:
        abortConnection();
        break;
		}
	}
  
  /**
	 * The constructor of the class AdlMContentLocation creates the dialog for changing the properties of an location.
	 * @param xProject The XML data structure that will be changed with this user interface.
	 */
  public AdlMContentLocation( XMLNode xProject )
  {
    super( xProject );
    
    addAction( "button_apply" );
    // Execute and abort are offered only in the server version. Their positions 1 and 2 match the
    // cases in executeAction.
    if( Version.isServerVersion() )
    {
      addAction( "button_execute_all" );
      addAction( "button_abort" );
    }
    addDataField( xProject.get( "location_name" ), 	"location_name", "locname" );
    addDataField( xProject.get( "location_info" ), 	"location_info", "area" );

    addHintField();
  }
}
