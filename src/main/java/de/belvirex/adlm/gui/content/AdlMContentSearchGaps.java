package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DateFormatFactory;
import de.belvirex.adlm.connection.StandardDataObject;
import de.belvirex.adlm.connection.exception.InvalidFieldsException;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.gui.content.data.AdlMChannelField;
import de.belvirex.adlm.mssql.SqlReader;
import de.belvirex.adlm.mssql.SqlWriter;
import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.plugin.PluginObjectReader;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Goal of this content window is to give a list of gaps of a channel for a given time span.
 */
public class AdlMContentSearchGaps extends AdlMContent {
  /**
   * The serial identification key.
   */
  public static final long serialVersionUID = 0x000000000000002AL;

  /**
   * The field, were the channel can be selected.
   */
  AdlMChannelField cChannel = null;

  /**
   * The field, were the start and end time of the search interval can be set.
   */
  AdlMContentTime cTime = null;

  /**
   * The panel, where the list of gaps is shown.
   */
  JPanel cGapList = null;

  /**
   * The first color of alternating gap-list items.
   */
  protected static final Color cGray1 = new Color(0xdddddd);

  /**
   * The second color of alternating gap-list items.
   */
  protected static final Color cGray2 = new Color(0xaaaaaa);

  /**
   * Does the real search.
   */
  private void search() {
    AdlMMainFrame parent = AdlMMainFrame.myAdlMMainFrame;

    // Validation runs first so that no query is built from incomplete fields. Invalid input shows
    // the field error and leaves the gap list unchanged.
    if (!isValidData()) {
      JOptionPane.showMessageDialog( parent,
          new InvalidFieldsException().getErrorText() );
      return;
    }

    XMLNode xDatabase = null;

    try {
      xDatabase = SqlWriter.getSystemDatabase();
    }
    catch (IOException ignore) {
      ignore.printStackTrace();
    }

    // Start, end and mapping are written into the reader node before the plugin is looked up,
    // because PluginManager selects the reader from this node.
    XMLNode xObjectReader = new SqlReader().createDefaultNode( xDatabase );
    // getStartTime and getEndTime swap the time nodes when start lies after end, so the query
    // always gets start <= end.
    xObjectReader.get( "start_time" ).setInnerText( Long.toString( cTime.getStartTime() ) );
    xObjectReader.get( "end_time" ).setInnerText( Long.toString( cTime.getEndTime() ) );
    xObjectReader.get( "mapping", cChannel.getData() );

    ConnectionInfo conInf = new ConnectionInfo();
    PluginObjectReader plObjectReader = PluginManager.getObjectReader( xObjectReader );
    StandardDataObject data = null;

    try {
      data = (StandardDataObject) plObjectReader.readObject( conInf );
    }
    catch (IOException e) {
      e.printStackTrace();
      // A failed read keeps the previous title and gap list, as an empty result does.
      JOptionPane.showMessageDialog( parent, e.getMessage() );
      return;
    }

    // The transfer is marked finished once readObject has returned.
    plObjectReader.notifyTransferFinished( true );

    // An empty result keeps the previous title and gap list, because the method returns before
    // either is touched.
    if (data.getRowAmount() < 1) {
      JOptionPane.showMessageDialog( parent,
          AdlmDictionary.translate( "empty_db_query_result" ) );
      return;
    }

    SimpleDateFormat sdf = DateFormatFactory.create( "dd.MM.yyyy HH:mm:ss" );

    // Attention: only correct if sampling rate is greater than 0
    long lSampleRate = Math.round( Double.parseDouble( data.getProperty( "dActTimeToSecondFactor" ) )
        * 1000L );

    // Each entry is a row index i. The gap lies between the time of row i and the time of row i +
    // 1.
    LinkedList<Integer> listGaps = data.findGaps();
    int iGaps = listGaps.size();
    TitledBorder border = (TitledBorder) cGapList.getBorder();
    StringBuilder sbTitle = new StringBuilder();
    sbTitle.append( sdf.format( System.currentTimeMillis() ) );
    sbTitle.append( " - " );
    sbTitle.append( AdlmDictionary.translate( "search_gaps" ) );
    sbTitle.append( " - " );

    // Exactly one of the three wordings is chosen: none, one, or n gaps with "$n" replaced by the
    // count.
    if (iGaps == 0) {
      sbTitle.append( AdlmDictionary.translate( "no_gaps_found" ) );
    }

    if (iGaps == 1) {
      sbTitle.append( AdlmDictionary.translate( "gap_found" ) );
    }

    if (iGaps > 1) {
      sbTitle.append( AdlmDictionary.translate( "gaps_found" ).replace(
          "$n",
          Integer.toString( iGaps ) ) );
    }

    border.setTitle( sbTitle.toString() );
    // Old labels are removed before new ones are added. The grid has two columns, so each gap
    // fills one row: the time span, then the missing count.
    cGapList.removeAll();
    long lFrom = 0;
    long lTo = 0;
    long lValuesMissing = 0;
    String strValuesMissing = "";
    boolean bDark = true;
    Color c = null;

    for (int i : listGaps) {
      lFrom = data.getTime( i );
      lTo = data.getTime( i + 1 );
      // The flag is toggled before it is used, so the first row gets cGray1 and the rows then
      // alternate.
      bDark = !bDark;
      c = bDark ? cGray2 : cGray1;
      JLabel labelGap = new JLabel( sdf.format( lFrom ) + " - " + sdf.format( lTo ) );
      labelGap.setBorder( BorderFactory.createEmptyBorder( 1, 11, 1, 1 ) );
      labelGap.setOpaque( true );
      labelGap.setBackground( c );
      // Both ends are existing samples, hence the -1. Example: with a rate of 10 s (10000 ms),
      // 12:00:00 to 12:00:40 gives 40000 / 10000 - 1 = 3 missing values.
      lValuesMissing = (lTo - lFrom) / lSampleRate - 1;
      // The singular key is used only when exactly one value is missing.
      strValuesMissing = (lValuesMissing == 1) ? "value_missing" : "values_missing";
      strValuesMissing = AdlmDictionary.translate( strValuesMissing );
      JLabel labelMis = new JLabel( strValuesMissing.replace( "$n", "" + lValuesMissing ) );
      labelMis.setBorder( BorderFactory.createEmptyBorder( 1, 11, 1, 1 ) );
      labelMis.setOpaque( true );
      labelMis.setBackground( c );
      cGapList.add( labelGap );
      cGapList.add( labelMis );
    }

    // The new labels need a new layout; a repaint alone shows the old one.
    cGapList.revalidate();
    cGapList.repaint();
  }

  /**
   * Executes the action of the button with given index.
   *
   * @param iButtonIndex the index of the button, to trigger an action for
   */
  @Override
  public void executeAction(int iButtonIndex) {
    // The indexes follow the addAction order in addFields: 0 is apply, 1 is search.
    switch (iButtonIndex) {
      case 0:
        applyChanges();
        break;

      case 1:
        search();
        break;

      default:
        break;
    }
  }

  /**
   * Updates the start and end time based on the set interval.
   */
  public void updateTimes() {
    cTime.updateTimes();
  }

  /**
   * Returns the connection name of this node.
   *
   * @return the connection name of this node, not null
   */
  public String getConnectionName() {
    return getNode().get( "connection_name" ).getInnerText();
  }

  /**
   * Adds all data fields and their associated elements.
   */
  private void addFields() {
    cChannel = (AdlMChannelField) addDataField(
        new XMLNode( "channel" ),
        "channel",
        "channel" );
    cChannel.setAutoApply( true );

    // A failure to set the channel location is only printed, and the rest of the window is still
    // built.
    try {
      cChannel.setLocation( getConnectionName() );
    }
    catch (SQLException ignore) {
      ignore.printStackTrace();
    }

    addSeparator();
    cTime = new AdlMContentTime( this );
    addSeparator();
    // Zero rows means any number of rows in two columns. Placing the grid at NORTH of a
    // BorderLayout keeps its rows at preferred height instead of stretching them over the scroll
    // area.
    cGapList = new JPanel( new GridLayout( 0, 2 ) );
    cGapList.setBorder( BorderFactory.createTitledBorder(
        AdlmDictionary.translate( "search_gaps" ) ) );
    JPanel pSqueeze = new JPanel( new BorderLayout() );
    pSqueeze.add( cGapList, BorderLayout.NORTH );
    JScrollPane spGapList = new JScrollPane( pSqueeze );
    spGapList.setBorder( BorderFactory.createEmptyBorder() );
    pData.add( spGapList, cVeryBig );
    addAction( "button_apply" );
    addAction( "button_search" );
    pushUpFields();
    addHintField();
  }

  /**
   * {@inheritDoc}
   */
  public AdlMContentSearchGaps(XMLNode xConnection) {
    super( xConnection );
    addFields();
  }
}
