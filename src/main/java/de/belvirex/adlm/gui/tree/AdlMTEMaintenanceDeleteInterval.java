/*
 * Tree element for a delete-interval maintenance node; toString returns the translated
 * delete_interval text and createContent wraps the given node in a new
 * AdlMContentMaintenanceDeleteInterval.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentMaintenanceDeleteInterval;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEMaintenanceDeleteInterval extends AdlMTreeElement {

  @Override
  public String toString() {
    return AdlmDictionary.translate("delete_interval");
  }

  
  @Override
  public AdlMContent createContent(XMLNode xDeleteInterval) throws Exception {
    // Builds a fresh content object on every call.
    return new AdlMContentMaintenanceDeleteInterval(xDeleteInterval);
  }

  
  public AdlMTEMaintenanceDeleteInterval(XMLNode xDeleteInterval) throws IOException {
    super(xDeleteInterval);
  }
}
