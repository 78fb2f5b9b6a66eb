/*
 * Tree element for a downloads overview node; createContent wraps the given node in a new
 * AdlMContentOverviewDownloads.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentOverviewDownloads;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEOVDownloads extends AdlMTreeElement {

  @Override
  public String toString() {
    // Fixed text, not passed through AdlmDictionary like the other element labels, so it does not
    // change with the language.
    return "Downloads";
  }

  @Override
  public AdlMContent createContent(XMLNode xOverviewDownloads) throws Exception {
    return new AdlMContentOverviewDownloads(xOverviewDownloads);
  }

  
  public AdlMTEOVDownloads(XMLNode xOverviewDownloads) throws IOException {
    super(xOverviewDownloads);
  }
}
