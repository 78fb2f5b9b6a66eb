/*
 * Tree element for a monitoring XML node; toString returns the translated monitoring text and
 * createContent wraps the given node in a new AdlMContentMonitoring.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentMonitoring;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEMonitoring extends AdlMTreeElement {

  @Override
  public String toString() {
    return AdlmDictionary.translate("monitoring");
  }

  
  @Override
  public AdlMContent createContent(XMLNode xMonitor) {
    // Builds a fresh content object on every call.
    return new AdlMContentMonitoring(xMonitor);
  }

  
  public AdlMTEMonitoring(XMLNode xMonitor) throws IOException {
    super(xMonitor);
  }
}
