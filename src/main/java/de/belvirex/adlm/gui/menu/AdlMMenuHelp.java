package de.belvirex.adlm.gui.menu;

import de.belvirex.adlm.gui.VersionInfo;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/** Animation Data Logging and Mapping Menu Help
 */
@SuppressWarnings("serial")
public class AdlMMenuHelp extends AdlMMenu implements ActionListener {

	/** Serial version UID 
	 */
	public static final long serialVersionUID = 42;

	/** implements the action for ActionListener
	 * @param ev action event
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			JMenuItem mi = (JMenuItem) ev.getSource();
			// The command comes from the clicked item's text; text missing from the map gives null
			// and the equals call throws.
			String strCommand = hmCommands.get( mi.getText() );
			if ( strCommand.equals( "info" ) ) {
				VersionInfo.showInfo();
			}
		}
		catch ( Exception ex ) {
			// Unlike the other menus, failures are only printed to the error stream and not
			// reported through the main frame.
			ex.printStackTrace();
		}
	}

	/** creates the menu content
	 * @param xContent XMLNode with menu items
	 */
	private void addContent( XMLNode xContent ) {
		// Structure from XML
		// xContent
		//   info
		//      name
		//      mnemonic
		JMenuItem mi = addCommand( xContent.get( "info" ) );
		// The tag name info must match the check in actionPerformed.
		mi.addActionListener( this );
	}

	/** creates a menu from the XML model description
	 * @param xMenu XMLNode with menu
	 */
	public AdlMMenuHelp( XMLNode xMenu ) {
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
