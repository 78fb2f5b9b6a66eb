package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.mssql.TableChannelsCache;
import de.belvirex.adlm.xml.XMLNode;

import java.sql.SQLException;
import java.util.ListIterator;

/**
 * Channel list connected to the Channel nodes below the XMLNode xData.
 * Removed nodes are buffered to restore the meta-data of reused channels.
 * 
 */
public class AdlMHXmlChannels extends AdlMChannelList {

    /**
     * Used by getXML to map channel names back to IDs. It is set only after the superclass
     * constructor has returned.
     */
    protected String strLocation = null;

    /**
     * Replace the channel-IDs in strData below xData.
     * The meta-data are restored using another XMLNode xBuffer.
     */
    @Override
    protected void setXML(String strData) {
        // Prepare the buffer
        XMLNode xBuffer = new XMLNode();
        // Remove all Channels from the DataNode
        XMLNode xChannel = xData.removeNode("Channel");
        // All Channel children are moved to the buffer, so reused channels keep their attributes
        // and new ones are appended in input order.
        while (xChannel != null) {
            xBuffer.addNode(xChannel);
            xChannel = xData.removeNode("Channel");
        }
        // A null input is handled as an empty list.
        strData = (strData == null) ? "" : strData.trim();
        // BTW: split("") has an array length of 1
        String[] arrChannels = (strData.length() < 1) ? new String[0] : strData.split(", ", -1);

        // Check arrChannels for each channel ID
        for (String strChannelID : arrChannels) {
            // Try to parse the ID from the string
            try {
                // Entries are trimmed, so "3 , 7" still gives 3 and 7.
                int iChannelID = Integer.parseInt(strChannelID.trim());
                // Check each node stored in xBuffer for a reuse
                String strChannelName = TableChannelsCache.getChannelName(iChannelID);
                ListIterator<XMLNode> li = xBuffer.iterateNodes();
                boolean found = false;
                while (li.hasNext() && !found) {
                    XMLNode xChild = li.next();
                    // A buffered node is reused when its Id attribute equals the channel name. Its
                    // Name, Unit, Min and Max are kept, and only the first match is taken.
                    if (strChannelName != null && strChannelName.equals(xChild.getAttr("Id"))) {
                        // Reuse the existing tags
                        xData.addNode(xBuffer.removeNode(xChild));
                        found = true;
                    }
                }
                // A new channel gets its name as both Id and Name, the cached unit, and Min and
                // Max "0".
                if (!found) {
                    xChannel = new XMLNode("Channel");
                    xChannel.putAttr("Id", strChannelName);
                    xChannel.putAttr("Name", strChannelName);
                    xChannel.putAttr("Unit", TableChannelsCache.getUnit(iChannelID));
                    xChannel.putAttr("Min", "0");
                    xChannel.putAttr("Max", "0");
                    xData.addNode(xChannel);
                }
            } catch (Exception ex) {
                // A bad ID or a failed lookup skips only that entry. Buffered nodes not reused
                // here are dropped from xData.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Converts the attribute Id of each XMLNode to the channel ID.
     * If all subnodes are converted, they are combined to String.
     * 
     * @return List of Channel IDs separated by ", ".
     */
    @Override
    protected String getXML() {
        StringBuilder sb = new StringBuilder();
        ListIterator<XMLNode> li = xData.iterateNodes();
        while (li.hasNext()) {
            try {
                XMLNode xNode = li.next();
                if ("Channel".equals(xNode.getTagName())) {
                    // Id holds the channel name. It is turned back into a numeric ID for
                    // strLocation, the reverse of setXML. The separator is added only once the
                    // lookup has given an ID to follow it.
                    int iChannelID = TableChannelsCache.getID(strLocation, xNode.getAttr("Id"));
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(iChannelID);
                } 
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Call the super-constructor using the language-key, xData-node
     * and field-list
     * 
     * @param xData XMLNode for input/output
     * @param strLocation Location to create the cache for
     * @param strLanguageKey Fieldname for the language_key-lookup
     */
    public AdlMHXmlChannels(XMLNode xData, String strLocation, String strLanguageKey) {
        super(xData, strLanguageKey);
        // AdlMChannelField is the first entry in the dataFields list
        llDataFields.removeFirst();
        // Set location to the field. On error show the error on the console
        try {
            // strLocation is assigned before setLocation, so it is set even if that call throws.
            this.strLocation = strLocation;
            myChannelField.setLocation(strLocation);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Set the Channel list using the data from the xData-Node 
        setData(getXML());
        // Test if the subnodes are valid
        validateValue(cNotFocused);
   }
}
