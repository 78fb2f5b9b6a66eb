/*
 * Tree element for a data source XML node; toString returns the translated data_source text and
 * createContent wraps the given node in a new AdlMContentDataSource.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentDataSource;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEDataSource extends AdlMTreeElement {

  @Override
  public AdlMContent createContent(XMLNode xDataSource) throws Exception {
    // Builds a fresh content object on every call.
    return new AdlMContentDataSource(xDataSource);
  }

  
  @Override
  public String toString() {
    return AdlmDictionary.translate("data_source");
  }

  
  public AdlMTEDataSource(XMLNode xDataSource) throws IOException {
    super(xDataSource);
  }
}
