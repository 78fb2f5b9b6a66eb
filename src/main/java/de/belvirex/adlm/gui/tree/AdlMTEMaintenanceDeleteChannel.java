/*
 * Tree element for a delete-channel maintenance node; toString returns the translated
 * delete_channel text and createContent wraps the given node in a new
 * AdlMContentMaintenanceDeleteChannel.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentMaintenanceDeleteChannel;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEMaintenanceDeleteChannel extends AdlMTreeElement {

  @Override
  public String toString() {
    return AdlmDictionary.translate("delete_channel");
  }

  
  @Override
  public AdlMContent createContent(XMLNode xDeleteChannel) throws Exception {
    // Builds a fresh content object on every call.
    return new AdlMContentMaintenanceDeleteChannel(xDeleteChannel);
  }

  
  public AdlMTEMaintenanceDeleteChannel(XMLNode xDeleteChannel) throws IOException {
    super(xDeleteChannel);
  }
}
