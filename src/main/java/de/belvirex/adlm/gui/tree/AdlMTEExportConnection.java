/*
 * Tree element for a connection XML node whose toString returns the translated
 * data_export_mappings text.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEExportConnection extends AdlMTreeElement {

  @Override
  public AdlMContent createContent(XMLNode xConnection) throws Exception {
    // No content object is ever built here, whatever node is passed.
    return null;
  }

  @Override
  public String toString() {
    return AdlmDictionary.translate("data_export_mappings");
  }
  
  public AdlMTEExportConnection(XMLNode xConnection) throws IOException {
    super(xConnection);
  }
}
