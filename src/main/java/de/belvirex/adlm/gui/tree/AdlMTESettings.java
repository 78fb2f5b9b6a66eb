/*
 * Tree element for settings, labelled from the dictionary key "settings"; unlike its sibling
 * elements, it builds no content object.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTESettings extends AdlMTreeElement {

    @Override
    public String toString() {
        return AdlmDictionary.translate("settings");
    }

    /**
     * Always returns null and ignores xSettings.
     */
    @Override
    public AdlMContent createContent(XMLNode xSettings) {
        return null;
    }

    public AdlMTESettings(XMLNode xSettings) throws IOException {
        super(xSettings);
    }
}
