/*
 * Tree element for a merge-channels maintenance node; toString returns the translated
 * merge_channels text and createContent wraps the given node in a new
 * AdlMContentMaintenanceMergeChannels.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentMaintenanceMergeChannels;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEMaintenanceMergeChannels extends AdlMTreeElement {

  @Override
  public String toString() {
    return AdlmDictionary.translate("merge_channels");
  }

  
  @Override
  public AdlMContent createContent(XMLNode xMergeChannels) throws Exception {
    // Builds a fresh content object on every call.
    return new AdlMContentMaintenanceMergeChannels(xMergeChannels);
  }

  
  public AdlMTEMaintenanceMergeChannels(XMLNode xMergeChannels) throws IOException {
    super(xMergeChannels);
  }
}
