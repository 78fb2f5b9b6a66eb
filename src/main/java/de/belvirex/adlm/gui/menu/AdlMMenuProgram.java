package de.belvirex.adlm.gui.menu;

import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JMenuItem;

/** AdlM definition of a program menu
 */
@SuppressWarnings("serial")
public class AdlMMenuProgram extends AdlMMenu implements ActionListener {

	/** serial version UID  
	 */
	public static final long serialVersionUID = 42;

	/** implements the action for ActionListener
	 * @param ev action event
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			JMenuItem mi = (JMenuItem) ev.getSource();
			// Text missing from the map gives null, and the equals call throws into the catch.
			String strCommand = hmCommands.get( mi.getText() );
			if ( strCommand.equals( "exit" ) ) {
				// A WINDOW_CLOSING event is passed straight to the frame's processWindowEvent, so
				// exit goes through the same closing handling as closing the window.
				WindowEvent we = new WindowEvent(AdlMMainFrame.myAdlMMainFrame, WindowEvent.WINDOW_CLOSING );
				AdlMMainFrame.myAdlMMainFrame.processWindowEvent(we);
			}
		}
		catch ( Exception ex ) {
			AdlMMainFrame.reportException( ex );
		}
	}

	/** creates the menu content
	 * @param xContent XMLNode with menu items
	 */
	private void addContent( XMLNode xContent ) {
		// Structure from XML
		// xContent
		//   exit
		//      name
		//      mnemonic
		JMenuItem mi = addCommand( xContent.get( "exit" ) );
		// The tag name exit must match the check in actionPerformed.
		mi.addActionListener( this );
	}

	/** creates a menu from the XML model description
	 * @param xMenu XMLNode with menu
	 */
	public AdlMMenuProgram( XMLNode xMenu ) {
		super( xMenu );
		// Structure from XML
		// xMenu
		//   name
		//   mnemonic
		//   content
		setMnemonic( AdlMMenuBar.getMnemonic( xMenu.get( "mnemonic" ).getInnerText() ) );
		getAccessibleContext().setAccessibleDescription( xMenu.get( "name" ).getInnerText() );
		addContent( xMenu.get( "content" ) );
	}
}
