package de.belvirex.adlm.gui.menu;

import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JMenuBar;

/** AdlM definition of a menu-bar
 */
@SuppressWarnings("serial")
public class AdlMMenuBar extends JMenuBar {

	/** serial version UID
	 */
	public static final long serialVersionUID = 42;

	/** converts a string to Swing mnemonic 
	 * @param strMnemonic mnemonic string
	 * @return Swing key code, 0 if none matches
	 */
	public static int getMnemonic( String strMnemonic ) {
		int i;
		// Scans key codes 0 to 199 and returns the first whose key text matches, ignoring case;
		// for example "e" finds KeyEvent.VK_E, which is 69.
		for( i = 0; i < 200; i++ ) {
			if ( KeyEvent.getKeyText( i ).equalsIgnoreCase( strMnemonic ) ) {
				return i;
			}
		}
		// 0 equals KeyEvent.VK_UNDEFINED; unknown, empty or higher-coded key names end here.
		return 0;
	}
	/** Creates all menu item from the XML model description
	 * @param xContent XMLNode with all menus
	 */
	public AdlMMenuBar( XMLNode xContent ) throws IOException {
		super();
		// Structure from XML
		// xContent
		//   program
		//   location
		//   connection
		//   exportmap
		//   language
		//   help
		AdlMMenuProgram mpProgram = new AdlMMenuProgram( xContent.get( "program" ) );
		// Menus appear left to right in the order they are added.
		add( mpProgram );
		AdlMMenuLocation mpLocation = new AdlMMenuLocation( xContent.get( "location" ) );
		add( mpLocation );
		AdlMMenuConnection mpConnection = new AdlMMenuConnection( xContent.get( "connection" ) );
		add( mpConnection );
		AdlMMenuExportMap mpExportMap = new AdlMMenuExportMap( xContent.get( "exportmap" ) );
		add( mpExportMap );
		AdlMMenuLanguage mpLanguage = new AdlMMenuLanguage( xContent.get( "language" ) );
		add( mpLanguage );
		AdlMMenuHelp mpHelp = new AdlMMenuHelp( xContent.get( "help" ) );
		add( mpHelp );
	}
}
