/*
 * Tree element for an overview XML node whose toString returns the translated overview text.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEOverview extends AdlMTreeElement {

  @Override
  public String toString() {
    return AdlmDictionary.translate("overview");
  }

  @Override
  public AdlMContent createContent(XMLNode xOverview) {
    // No content object is ever built here.
    return null;
  }

  public AdlMTEOverview(XMLNode xOverview) throws IOException {
    super(xOverview);
  }
}
