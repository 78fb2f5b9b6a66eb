/*
 * Tree element for an archiver XML node; toString returns the translated data_archiver text and
 * createContent wraps the given node in a new AdlMContentArchiver.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentArchiver;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEArchiver extends AdlMTreeElement {

  @Override
  public AdlMContent createContent(XMLNode xArchiver) throws Exception {
    // Builds a fresh content object on every call.
    return new AdlMContentArchiver(xArchiver);
  }

  
  @Override
  public String toString() {
    return AdlmDictionary.translate("data_archiver");
  }

  
  public AdlMTEArchiver(XMLNode xArchiver) throws IOException {
    super(xArchiver);
  }
}
