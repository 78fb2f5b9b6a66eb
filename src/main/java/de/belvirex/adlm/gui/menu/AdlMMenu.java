package de.belvirex.adlm.gui.menu;

import de.belvirex.adlm.xml.XMLNode;

import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** AdlM definition of a menu-bar-menu
 */
public class AdlMMenu extends JMenu {

	/** serial version UID
	 */
	public static final long serialVersionUID = 42;

	/** Hash Map from menu item text to command name
	 */
	protected HashMap<String, String> hmCommands;

	/** adds a command to a menu
	 * @param xCommand XMLNode with menu item
	 * @return a created menu item
	 */
	protected JMenuItem addCommand( XMLNode xCommand ) {
		// Items are keyed by their visible text, so two items with the same name share one entry
		// and both run the command added last.
		JMenuItem result;
		// Structure from XML
		// xCommand
		//   name
		//   mnemonic
		// Create menu item
		result = new JMenuItem( xCommand.get( "name" ).getInnerText() );
		// Store menu item parameter
		hmCommands.put( result.getText(), xCommand.getTagName() );
		// Activate
		result.setMnemonic( AdlMMenuBar.getMnemonic( xCommand.get( "mnemonic" ).getInnerText() ) );
		result.getAccessibleContext().setAccessibleDescription( xCommand.get( "name" ).getInnerText() );
		add( result );
		return result;
	}

	/** creates a menu from the XML model description
	 * @param xMenu XMLNode with menu
	 */
	public AdlMMenu( XMLNode xMenu ) {
		super( xMenu.get( "name" ).getInnerText() );
		// The map is created here, before any subclass constructor calls addCommand, which writes
		// into it.
		hmCommands = new HashMap<String, String>();
	}
}
