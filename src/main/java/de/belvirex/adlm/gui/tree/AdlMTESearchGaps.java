/*
 * Tree element for the gap search entry: its label comes from the dictionary key "search_gaps",
 * and createContent builds an AdlMContentSearchGaps from the node it is given.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentSearchGaps;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTESearchGaps extends AdlMTreeElement {

    /**
     * Any exception from the content constructor reaches the caller unchanged, as declared by
     * throws Exception.
     */
    @Override
    public AdlMContent createContent(XMLNode xConnection) throws Exception {

        return new AdlMContentSearchGaps(xConnection);
    }

    @Override
    public String toString() {
        return AdlmDictionary.translate("search_gaps");
    }

    public AdlMTESearchGaps(XMLNode xConnection) throws IOException {
        super(xConnection);
    }
}
