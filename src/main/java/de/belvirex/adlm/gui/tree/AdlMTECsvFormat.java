/*
 * Tree element for a CSV format XML node; toString returns the translated data_csv_export_format
 * text and createContent wraps the given node in a new AdlMContentCsvFormat.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentCsvFormat;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTECsvFormat extends AdlMTreeElement {

  @Override
  public AdlMContent createContent(XMLNode xCsvFormat) throws Exception {
    // Builds a fresh content object on every call.
    return new AdlMContentCsvFormat(xCsvFormat);
  }

  
  @Override
  public String toString() {
    return AdlmDictionary.translate("data_csv_export_format");
  }

  
  public AdlMTECsvFormat(XMLNode xCsvFormat) throws IOException {
    super(xCsvFormat);
  }
}
