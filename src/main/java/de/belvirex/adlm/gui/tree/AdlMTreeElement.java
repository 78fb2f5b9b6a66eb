/*
 * Base for the entries of the navigation tree: each wraps an XML data node and creates its content
 * panel only when it is first shown. showContent() builds the panel once via the subclass's
 * createContent() and afterwards only refreshes it before handing it to the main frame.
 * applyChanges, resetChanges, wasChanged and notifyLanguageChange pass through to that panel and
 * do nothing, or report no change, until it exists. toString supplies the tree label from the
 * "name" child.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.gui.content.AdlMContent;
import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;

public abstract class AdlMTreeElement {

	protected XMLNode xData = null;

	protected AdlMContent content = null;

	public abstract AdlMContent createContent(XMLNode xNode) throws Exception;

	public void applyChanges() {
		if (content != null)
			content.applyChanges();
	}

	public void resetChanges() {
		if (content != null)
			content.resetChangesUnchecked();
	}

	public boolean wasChanged() {
		if (content == null)
			return false;
		else
			return content.wasChanged();
	}

	public void showContent() throws Exception {
		if (content == null)
			content = createContent(xData);
		else
			content.updateContent();
		

		AdlMMainFrame.myAdlMMainFrame.showContent(content);
	}

	public void notifyLanguageChange() {
		if (content != null)
			content.notifyLanguageChange();
	}

	public XMLNode getNode() {
		return xData;
	}

	public AdlMContent getContent() {
		return content;
	}

	@Override
	public String toString() {
		return xData.get("name").getInnerText();
	}

	public AdlMTreeElement(XMLNode xData) throws IOException {
		super();

		this.xData = xData;
	}
}
