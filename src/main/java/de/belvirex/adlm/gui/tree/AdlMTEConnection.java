/*
 * Tree element for a connection XML node; toString shows its connection_name text and
 * createContent returns a new AdlMContentConnection.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentConnection;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEConnection extends AdlMTreeElement {

  @Override
  public AdlMContent createContent(XMLNode xConnection) {
    return new AdlMContentConnection(xConnection);
  }

  @Override
  public String toString() {
    // Read from xData on each call, not cached in this class.
    return xData.get("connection_name").getInnerText();
  }
  
  public AdlMTEConnection(XMLNode xConnection) throws IOException {
    super(xConnection);
  }
}
