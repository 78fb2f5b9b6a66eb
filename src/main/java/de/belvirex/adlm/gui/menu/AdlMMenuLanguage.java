package de.belvirex.adlm.gui.menu;

import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/** AdlM definition of a language menu
 */
@SuppressWarnings("serial")
public class AdlMMenuLanguage extends AdlMMenu implements ActionListener {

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
			String strCommand = hmCommands.get( mi.getText() );
			// The item's tag name is the language key, so german, english or french is passed on
			// unchanged; text missing from the map passes null.
			AdlMMainFrame.setLanguage( strCommand );
		}
		catch ( Exception ex ) {
			AdlMMainFrame.reportException( ex );
		}
	}

	/** find language file for "language"
	 * @param strLanguage language
	 * @return true if found
	 */
	private boolean findLanguageFile( String strLanguage ) {
		// A language counts as present unless XML.load throws for it; any exception means absent.
		boolean result = true;
		try{
			XML.load( strLanguage );
		}
		catch( Exception ex ) {
			result = false;
		}
		return result;
	}

	/** creates one menu item for each language whose language file is found
	 */
	private void addContent() {
		JMenuItem mi = null;
		XMLNode xLanguage = null;
		// Items are added only for languages whose file is found, in the order German, English,
		// French; if none is found the menu stays empty.
		if ( findLanguageFile( "german" ) ){
			xLanguage = new XMLNode( "german" );
			xLanguage.addNode( new XMLNode( "name", "Deutsch" ) );
			xLanguage.addNode( new XMLNode( "mnemonic", "d" ) );
			mi = addCommand( xLanguage );
			mi.addActionListener( this );
		}
		if ( findLanguageFile( "english" ) ){
			xLanguage = new XMLNode( "english" );
			xLanguage.addNode( new XMLNode( "name", "English" ) );
			xLanguage.addNode( new XMLNode( "mnemonic", "e" ) );
			mi = addCommand( xLanguage );
			mi.addActionListener( this );
		}
		if ( findLanguageFile( "french" ) ){
			xLanguage = new XMLNode( "french" );
			xLanguage.addNode( new XMLNode( "name", "Fran\ufffdais" ) );
			xLanguage.addNode( new XMLNode( "mnemonic", "f" ) );
			mi = addCommand( xLanguage );
			mi.addActionListener( this );
		}
	}

	/** creates a menu from the XML model description
	 * @param xMenu XMLNode with menu
	 */
	public AdlMMenuLanguage( XMLNode xMenu ) {
		// This menu reads no content node; its items depend on which language files exist.
		super( xMenu );
		// Structure from XML
		// xMenu
		//   name
		//   mnemonic
		setMnemonic( AdlMMenuBar.getMnemonic( xMenu.get( "mnemonic" ).getInnerText() ) );
		getAccessibleContext().setAccessibleDescription( xMenu.get( "name" ).getInnerText() );
		addContent();
	}
}
