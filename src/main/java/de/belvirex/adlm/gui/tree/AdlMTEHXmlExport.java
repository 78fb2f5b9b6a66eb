/*
 * Tree element for an XML export node; toString returns the translated hxml_export text and
 * createContent wraps the given node in a new AdlMContentHXmlExport.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentHXmlExport;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEHXmlExport extends AdlMTreeElement {
  
  @Override
  public String toString() {
    return AdlmDictionary.translate("hxml_export");
  }

  
  @Override
  public AdlMContent createContent(XMLNode xConnection) throws Exception {
    // Builds a fresh content object on every call.
    return new AdlMContentHXmlExport(xConnection);
  }

  
  public AdlMTEHXmlExport(XMLNode xConnection) throws IOException {
    super(xConnection);
  }
}
