/*
 * Tree element with the fixed label "System", which is not translated, and it produces no content
 * of its own.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTESystem extends AdlMTreeElement {

    @Override
    public String toString() {
        return "System";
    }

    /**
     * Returns null whatever node is passed.
     */
    @Override
    public AdlMContent createContent(XMLNode xSystem) {
        return null;
    }

    public AdlMTESystem(XMLNode xSystem) throws IOException {
        super(xSystem);
    }
}
