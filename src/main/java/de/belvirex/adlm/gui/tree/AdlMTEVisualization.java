/*
 * Tree element for data visualisation, labelled from the dictionary key "data_visualization",
 * which builds an AdlMContentVisualization from the node passed to createContent.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentVisualization;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEVisualization extends AdlMTreeElement {

    /**
     * Checked exceptions from the visualisation content constructor reach the caller, as declared
     * by throws Exception.
     */
    @Override
    public AdlMContent createContent(XMLNode xVisualization) throws Exception {

        return new AdlMContentVisualization(xVisualization);
    }

    @Override
    public String toString() {
        return AdlmDictionary.translate("data_visualization");
    }

    public AdlMTEVisualization(XMLNode xVisualization) throws IOException {
        super(xVisualization);
    }
}
