package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.gui.content.data.AdlMAttrFloatField;
import de.belvirex.adlm.gui.content.data.AdlMAttrTextField;
import de.belvirex.adlm.gui.content.data.AdlMHXmlChannels;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.Color;
import java.util.ListIterator;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The ListSelectionListener for the channel selection field of the notification data field.
 */
public class ChannelSelectionListener implements ListSelectionListener {

  // This data field was used in creating the ListSelectionListener
  AdlMHXmlChannels dfChannels;
  // The configuration root node of the notification data field, containing the Channel XML-nodes
  XMLNode xValue;
  // The data field used for the channel name
  AdlMAttrTextField dfChannelName;
  // The data field used for the min alerting value
  AdlMAttrFloatField dfMin;
  // The data field used for the max alerting value
  AdlMAttrFloatField dfMax;

  /**
   * Some fields exist globally (selectFields), but have to know the internal XMLNode
   * (currently selected), as a replacable parent. In case there is actually no selected Channel
   * we replace by this dummy node (which doesn't exist anywhere else).
   * @return the dummy node to replace the parent, if no channel is selected.
   */
  public static XMLNode getDummyNode() {
    // A new node is built on every call and belongs to no tree, so edits made to it never reach
    // the configuration.
    XMLNode xChannel = new XMLNode( "Channel" );
    xChannel.putAttr( "Id", "NoChannel" );
    xChannel.putAttr( "Name", "---" );
    xChannel.putAttr( "Min", "0" );
    xChannel.putAttr( "Max", "0" );

    return xChannel;
  }

  /**
   * The standard constructor for this ListSelectionListener.
   * @param dfChannels The data field used for choosing the channels
   * @param xValue The configuration root node of the notification data field, containing the
   * Channel XML-nodes
   * @param dfChannelName The data field used for the channel name
   * @param dfMin The data field used for the min alerting value
   * @param dfMax The data field used for the max alerting value
   */
  public ChannelSelectionListener(AdlMHXmlChannels dfChannels, XMLNode xValue,
      AdlMAttrTextField dfChannelName, AdlMAttrFloatField dfMin, AdlMAttrFloatField dfMax) {
    this.dfChannels = dfChannels;
    this.xValue = xValue;
    this.dfChannelName = dfChannelName;
    this.dfMin = dfMin;
    this.dfMax = dfMax;
  }

  /**
   * Use this for an initial color setup only.
   */
  public void validate() {
    dfChannelName.validateValue( Color.BLACK );
    dfMin.validateValue( Color.BLACK );
    dfMax.validateValue( Color.BLACK );
  }

  /*
   * (non-Javadoc)
   * @see
   * javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
   */
  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Intermediate events are ignored, so the fields are rebound only once per selection.
    if (e.getValueIsAdjusting()) {
      // The mouse button has not yet been released
      return;
    }

    // The string values, as set in the channel selection list, separated by "."
    Object[] arrSelected = dfChannels.getJListChannels().getSelectedValues();
    // Only the first selected item that matches a channel is used. The text after the first dot is
    // compared with the Id attribute, and an item without a dot throws here.
    XMLNode xChannel = null;
    boolean foundChannel = false;

    // Overwrite the data model (XMLNode):
    // For each selected item search for the channel with the corresponding ID
    for (int s = 0; s < arrSelected.length && !foundChannel; s++) {
      // Somebody selected a Channel, we have to search it, to fill the fields
      String strChannel = arrSelected[s].toString().split( "\\.", 2 )[1]; // splitted into Id and
                                                                          // Name

      // Search for the corresponding channel nodes by it id
      for (ListIterator<XMLNode> li = xValue.iterateNodes(); li.hasNext() && !foundChannel;) {
        // When nothing matches, xChannel holds the last node visited. It is replaced by the dummy
        // node below.
        xChannel = li.next();

        // We found it
        if ("Channel".equals( xChannel.getTagName() )
            && strChannel.equals( xChannel.getAttr( "Id" ) )) {
          // Setting this flag also ends the outer loop.
          foundChannel = true;
        }
      }
    } // -- For all selected channels in selectFields

    // The data field still has pending changes recorded for the old node, correct them
    // in advance ...
    dfChannelName.applyChanges();
    // Pending edits must be written to the previously bound node before replaceXML moves the
    // fields to the new one.
    dfMin.applyChanges();
    dfMax.applyChanges();

    // Second, we're ready to finally replace the parent XMLNode by our new choice
    if (!foundChannel) {
      // No selection, replace by dummy node (valid for display)
      xChannel = getDummyNode();
    }

    // No changes now wrt the parent XMLNode
    dfChannelName.replaceXML( xChannel );
    // All three fields are bound to the same channel node.
    dfMin.replaceXML( xChannel );
    dfMax.replaceXML( xChannel );

    // The field colours are reset to black after the fields are rebound.
    validate();
  }
}
