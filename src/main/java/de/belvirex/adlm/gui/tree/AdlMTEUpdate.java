/*
 * Tree element for updates, labelled from the dictionary key "update"; createContent wraps the
 * node it is given in an AdlMContentUpdate.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentUpdate;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEUpdate extends AdlMTreeElement {

    @Override
    public String toString() {
        return AdlmDictionary.translate("update");
    }

    /**
     * This override declares no checked exceptions, so callers using an AdlMTEUpdate directly need
     * not handle any.
     */
    @Override
    public AdlMContent createContent(XMLNode xUpdate) {
        return new AdlMContentUpdate(xUpdate);
    }

    public AdlMTEUpdate(XMLNode xUpdate) throws IOException {
        super(xUpdate);
    }
}
