package de.belvirex.adlm.gui.menu;

import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/** AdlM definition of exportmap menu
 */
@SuppressWarnings("serial")
public class AdlMMenuExportMap extends AdlMMenu implements ActionListener {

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
			// The command comes from the clicked item's text; text missing from the map gives
			// null, and the equals call below throws into the catch.
			String strCommand = hmCommands.get( mi.getText() );
			if ( strCommand.equals( "create" ) ) {
				AdlMMainFrame.myAdlMTree.createExportMap();
			}
			if ( strCommand.equals( "delete" ) ) {
				AdlMMainFrame.myAdlMTree.deleteExportMap();
			}
			// Store actual active Tree
			XML.save("projects");
		}
		catch ( Exception ex ) {
			// A failure in the tree call or in the save skips the rest and is only reported here.
			AdlMMainFrame.reportException( ex );
		}
	}

	/** creates the menu content
	 * @param xContent XMLNode with menu items
	 */
	private void addContent( XMLNode xContent ) {
		// Structure from XML
		// xContent
		//   create
		//      name
		//      mnemonic
		//   delete
		//      name
		//      mnemonic
		JMenuItem mi = addCommand( xContent.get( "create" ) );
		// The tag names create and delete must match the checks in actionPerformed.
		mi.addActionListener( this );
		mi = addCommand( xContent.get( "delete" ) );
		mi.addActionListener( this );
	}

	/** creates a menu from the XML model description
	 * @param xMenu XMLNode with menu
	 */
	public AdlMMenuExportMap( XMLNode xMenu ) {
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
