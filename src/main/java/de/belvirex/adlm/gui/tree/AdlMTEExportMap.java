/*
 * Tree element for an export map XML node; toString shows its exportmap_name text and
 * createContent returns a new AdlMContentExportMap.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentExportMap;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEExportMap extends AdlMTreeElement {

  @Override
  public String toString() {
    // Read from xData on each call, not cached in this class.
    return xData.get("exportmap_name").getInnerText();
  }

  
  @Override
  public AdlMContent createContent(XMLNode xExportMap) {
    return new AdlMContentExportMap(xExportMap);
  }

  
  public AdlMTEExportMap(XMLNode xExportMap) throws IOException {
    super(xExportMap);
  }
}
