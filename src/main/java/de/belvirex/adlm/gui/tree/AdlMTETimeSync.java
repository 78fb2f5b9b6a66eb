/*
 * Tree element for time synchronisation, labelled from the dictionary key "time_sync", which
 * creates an AdlMContentTimeSync for the node passed to createContent.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentTimeSync;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTETimeSync extends AdlMTreeElement {

    @Override
    public String toString() {
        return AdlmDictionary.translate("time_sync");
    }

    /**
     * No checked exception is declared here, so the AdlMContentTimeSync constructor cannot throw
     * one.
     */
    @Override
    public AdlMContent createContent(XMLNode xTimeSync) {
        return new AdlMContentTimeSync(xTimeSync);
    }

    public AdlMTETimeSync(XMLNode xTimeSync) throws IOException {
        super(xTimeSync);
    }
}
