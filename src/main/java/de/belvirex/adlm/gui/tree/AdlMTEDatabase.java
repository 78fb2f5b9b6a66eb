/*
 * Tree element for a database XML node; toString returns the translated data_sink_db text and
 * createContent wraps the given node in a new AdlMContentDatabase.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentDatabase;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEDatabase extends AdlMTreeElement {

  @Override
  public AdlMContent createContent(XMLNode xDatabase) throws Exception {
    // Builds a fresh content object on every call.
    return new AdlMContentDatabase(xDatabase);
  }

  
  @Override
  public String toString() {
    return AdlmDictionary.translate("data_sink_db");
  }

  
  public AdlMTEDatabase(XMLNode xDatabase) throws IOException {
    super(xDatabase);
  }
}
