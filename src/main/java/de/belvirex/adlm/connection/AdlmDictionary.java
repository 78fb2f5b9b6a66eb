/*
 * Looks up a language key in the XML for the current language. If the lookup throws for any
 * reason, it builds readable text from the key itself instead.
 */
package de.belvirex.adlm.connection;

import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.xml.XML;

public class AdlmDictionary {

    public static String translate(String strLanguageKey) {
	String strTranslation = strLanguageKey;
	try {
		strTranslation = XML.load(AdlMMainFrame.currentLanguage).get(strLanguageKey).getInnerText();
	} catch (Exception ex) {
	    strTranslation = strTranslation.trim().toLowerCase();
	    // The fallback lowercases the key, strips at most one known prefix and turns underscores
	    // into spaces. For example, "REALLY_Delete_All" becomes "delete all?" and "button_ok"
	    // becomes "ok".
	    if (strTranslation.startsWith("button_")) strTranslation = strTranslation.substring(7);
	    else if (strTranslation.startsWith("combo_")) strTranslation = strTranslation.substring(6);
	    else if (strTranslation.startsWith("really_")) strTranslation = strTranslation.substring(7).concat("?");
	    else if (strTranslation.startsWith("report_")) strTranslation = strTranslation.substring(7);
	    else if (strTranslation.startsWith("hint_")) strTranslation = strTranslation.substring(5);
	    strTranslation = strTranslation.replace("_", " ");
	}
	return strTranslation;
    }

}
