package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.util.LinkedList;
import java.util.ListIterator;

public class AdlMLocationNameField
	extends AdlMNonEmptyTextField {

	/**
	 * Collects the names of all locations under import except this field's own node, compared by
	 * identity. On any error it returns whatever was gathered so far.
	 */
	private LinkedList<String> getOtherProjectsNames() {
		LinkedList<String> llResult = new LinkedList<String>();

		// --- try to gather list
		try {
			XMLNode xProjects = XML.load("projects").get("import");
			if (xProjects != null) {
				ListIterator<XMLNode> liProjects = xProjects.iterateNodes();
				while (liProjects.hasNext()) {
					XMLNode xProjectName = liProjects.next().get("location_name");
					if (xProjectName != xData) {
						llResult.add(xProjectName.getInnerText());
					}
				}
			} else {
				return llResult;
			}
		} catch (Exception e) {
		}

		// --- return result
		return llResult;
	}

	private boolean containsUglyChars(String strData) {
		if (strData == null) {
			return true;
		}
		// Must start with a letter, then letters, digits, underscores or spaces. "Site 2" passes
		// and "2Site" fails.
		if (strData.matches("[a-zA-Z][a-zA-Z0-9_ ]*")) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		if (containsUglyChars(getData())) {
			return false;
		}
		// --- name already used?
		if (getOtherProjectsNames().contains(getData())) {
			return false;
		}

		return true;
	}

	public AdlMLocationNameField(final XMLNode xData, String strLanguageKey) {
		// --- AdlMNonEmptyTextField already creates all needed fields
		super(xData, strLanguageKey);
	}
}
