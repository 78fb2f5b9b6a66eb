/*
 * Tree element for exporting station data, labelled from the dictionary key "data_station_export";
 * createContent builds an AdlMContentExportMap from the node it is given.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.gui.content.AdlMContentExportMap;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public class AdlMTEStationExport extends AdlMTreeElement {

    /**
     * Exceptions thrown while building the export map are not caught here, so they reach the
     * caller.
     */
    @Override
    public AdlMContent createContent(XMLNode xConnection) throws Exception {
        return new AdlMContentExportMap(xConnection);
    }

    @Override
    public String toString() {
        return AdlmDictionary.translate("data_station_export");
    }

    public AdlMTEStationExport(XMLNode xConnection) throws IOException {
        super(xConnection);
    }
}
