/*
 * Tree element for a maintenance XML node whose toString returns the translated maintenance text.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEMaintenance extends AdlMTreeElement {
  
  @Override
  public String toString() {
    return AdlmDictionary.translate("maintenance");
  }

  @Override
  public AdlMContent createContent(XMLNode xMaintenance) {
    // No content object is ever built here.
    return null;
  }

  public AdlMTEMaintenance(XMLNode xMaintenance) throws IOException {
    super(xMaintenance);
  }
}
