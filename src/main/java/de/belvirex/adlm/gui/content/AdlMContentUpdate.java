package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.Version;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.http.HttpClient;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.Desktop;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The information window for user to get information about a new version
 * of the adlm application.
 */
public class AdlMContentUpdate extends AdlMContent {

  /**
   * The serial identification key.
   */
  public static final long serialVersionUID = 0x000000000000002AL;

  /**
   * The XML which nodes contains the currently used version.
   */
  protected XMLNode xVersionCurrent;

  /**
   * The XML which nodes contains the available version on the master project server.
   */
  protected XMLNode xVersionAvailable;

  /**
   * The data field which is used to display the available Version.
   */
  protected AdlMDataField dfVersionAvailable;

  /**
   * The JLabel which is used to display hint messages.
   */
  protected JLabel label;

  /**
   * The JButton which is used to display the project page in case there is a new version available.
   */
  protected JButton button;

  /**
   * The current state of the content window.
   */
  UpdateState state = UpdateState.UNCHECKED;

  /**
   * The URI form the dowload page.
   */
  protected URI uri;

  /**
   * {@inheritDoc}.
   */
  public AdlMContentUpdate(XMLNode xUpdate) {
    // The update settings come from the projects tree at system/update, not from the given node.
    // If that path cannot be read, xData keeps whatever the super constructor set.
    super( null );

    // This is needed because update information is presented in projects :)
    try {
      xData = XML.load( "projects" ).get( "system" ).get( "update" );
    }
    catch (Exception ignore) { /* No problem */ }

    addFields();
  }

  /**
   * Adds the fields of the content GUI.
   */
  protected void addFields() {
    // The current version is compared against the first line of the server reply.
    xVersionCurrent = new XMLNode( "version_cur", Version.getVersionNumber() );
    super.addDataField( xVersionCurrent, "version_cur", "nonedittxt" );
    xVersionAvailable = new XMLNode( "version_avail" );
    dfVersionAvailable = super.addDataField( xVersionAvailable, "version_avail", "nonedittxt" );
    dfVersionAvailable.setAutoApply( true );

    label = new JLabel();
    label.setHorizontalAlignment( SwingConstants.CENTER );
    pData.add( label, super.cLast );

    button = new JButton();
    button.setHorizontalAlignment( SwingConstants.CENTER );
    button.addActionListener( new BrowserUpdate() );
    // The button stays hidden until a check reports UPDATE_AVAILABLE, and updateContent switches
    // its visibility.
    button.setVisible( false );

    JPanel panel = new JPanel( new GridBagLayout() );
    panel.add( new JLabel( "" ), super.cNormal );
    panel.add( button, super.cSmall );
    panel.add( new JLabel( "" ), super.cLast );
    pData.add( panel, super.cLast );

    // There is a single action. executeAction ignores the index and always starts a new check.
    addAction( "button_refresh" );
    pushUpFields();
    addHintField();
    // The check starts as soon as the window is built.
    updateInfo();
  }

  /**
   * The ActionListener which is used on the update button.
   */
  protected class BrowserUpdate implements ActionListener {
    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
      try {
        // This fails, for example, when the platform offers no desktop browsing. The user then
        // gets an error dialog.
        Desktop.getDesktop().browse( uri );
      }
      catch (Exception ex) {
        ex.printStackTrace();
        JOptionPane.showMessageDialog( AdlMMainFrame.myAdlMMainFrame,
            AdlmDictionary.translate( "update_start_failed" ),
            AdlmDictionary.translate( "attention" ),
            JOptionPane.ERROR_MESSAGE );
      }
    }
  }

  /*
   *(non-Javadoc)
   * @see de.belvirex.adlm.gui.content.AdlMContent#executeAction(int)
   */
  @Override
  public void executeAction(int buttonIndex) {
    // Every button index starts a new check.
    updateInfo();
  }

  /**
   * Updates the version information.
   */
  protected void updateInfo() {
    // The HTTP request runs on its own thread so the caller is not blocked. CHECKING is shown
    // before the request starts.
    Thread thread = new Thread() {
      @Override
      public void run() {
        try {
          updateContent( UpdateState.CHECKING );
          String server = getNode().get( "server" ).getInnerText();
          // A port that is not an integer throws here and ends in NOT_FOUND.
          int port = Integer.parseInt( getNode().get( "port" ).getInnerText() );
          String dir = getNode().get( "dir" ).getInnerText();
          String file = getNode().get( "file" ).getInnerText();

          // Check if an update is available.
          HttpClient client = new HttpClient( server, port, dir );
          String reply = new String( client.request( file ) );
          // Line 1 of the reply holds the version and line 2 the download URI. Further lines are
          // ignored. The limit -1 keeps trailing empty entries, so "1.2\n" still passes the length
          // check.
          String[] split = reply.split( "\n", -1 );

          if (split.length < 2) {
            throw new Exception( "invalid update information" );
          }

          // uri is set before the state changes, so the UPDATE_AVAILABLE branch always has a URI
          // to show.
          uri = new URI( split[1].trim() );
          dfVersionAvailable.setData( split[0] );
          // Both sides are trimmed. Any difference, not only a newer version, counts as an
          // available update.
          updateContent( (split[0].trim().equals( xVersionCurrent.getInnerText().trim() )) ?
              UpdateState.NOTHING_NEW : UpdateState.UPDATE_AVAILABLE );
        }
        catch (Exception e) {
          // Any failure, whether network, format or URI syntax, ends in NOT_FOUND.
          updateContent( UpdateState.NOT_FOUND );
          e.printStackTrace();
        }
      }
    };

    thread.start();
  }

  /**
   * Updates the content.
   * @param state The state of the update process.
   */
  protected void updateContent(UpdateState state) {
    this.state = state;
    updateContent();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateContent() {
    super.updateContent();

    switch (state) {
      case UNCHECKED:
        label.setText( AdlmDictionary.translate( "update_unchecked" ) );
        break;

      case CHECKING:
        label.setText( AdlmDictionary.translate( "update_checking" ) );
        break;

      case NOT_FOUND:
        label.setText( AdlmDictionary.translate( "update_not_found" ) );
        break;

      case NOTHING_NEW:
        label.setText( AdlmDictionary.translate( "update_nothing_new" ) );
        break;

      case UPDATE_AVAILABLE:
        label.setText( AdlmDictionary.translate( "update_available" ) );
        button.setText( uri.toString() );
        break;

      default:
        break;
    }
    // The button is visible only in UPDATE_AVAILABLE and hidden in every other state.
    button.setVisible( state == UpdateState.UPDATE_AVAILABLE );
  }

  /**
   * Enum to represent the state of the update process.
   *
   * The calling order is: UNCHECKED --> CHECKING --> NOTHING_NEW or UPDATE_AVAILABLE
   * If something goes wrong in updating, the methods sets the enum to NOT_FOUND.
   */
  protected static enum UpdateState {
    /** Indicator to write that no check has been performed, so far. */
    UNCHECKED,
    /** Indicator to write ".... checking ..." messages. */
    CHECKING,
    /** Indicator to write "version not found" messages. */
    NOT_FOUND,
    /** Indicator to write "no new version" information. */
    NOTHING_NEW,
    /** Indicator to write "new version available" information. */
    UPDATE_AVAILABLE;
  }

}
