/*
 * Tree element for a location XML node; toString shows its location_name text and createContent
 * returns a new AdlMContentLocation.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentLocation;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTELocation extends AdlMTreeElement {

  @Override
  public String toString() {
    // Read from xData on each call, not cached in this class.
    return xData.get("location_name").getInnerText();
  }

  
  @Override
  public AdlMContent createContent(XMLNode xLocation) {
    return new AdlMContentLocation(xLocation);
  }

  
  public AdlMTELocation(XMLNode xLocation) throws IOException {
    super(xLocation);
  }
}
