/*
 * Tree element for an import XML node whose toString returns the translated locations text.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEImport extends AdlMTreeElement {

  @Override
  public String toString() {
    return AdlmDictionary.translate("locations");
  }

  @Override
  public AdlMContent createContent(XMLNode xImport) {
    // No content object is ever built here.
    return null;
  }

  public AdlMTEImport(XMLNode xImport) throws IOException {
    super(xImport);
  }
}
