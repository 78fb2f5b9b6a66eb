/*
 * Builds and manages the navigation tree of the main window: a hidden root with three top-level
 * branches (system, import locations, export mappings), where the import and export branches
 * mirror the children of the loaded "projects" XML. update() rebuilds the JTree, its model and
 * scroll pane, then calls loadTree(), which adds the fixed system entries and one node per
 * location, connection and export map. The create and delete methods change the XML first and then
 * the tree model. valueChanged() switches the shown content panel, asking first whether to keep
 * unsaved edits. Renames reach the tree through propertyChange() listeners registered on the name
 * XML nodes.
 */
package de.belvirex.adlm.gui.tree;

import de.belvirex.adlm.archiver.Archiver;
import de.belvirex.adlm.ascii.CsvEncoder;
import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.Connection;
import de.belvirex.adlm.connection.ExportMap;
import de.belvirex.adlm.connection.TimeServerSync;
import de.belvirex.adlm.connection.Update;
import de.belvirex.adlm.connection.Version;
import de.belvirex.adlm.connection.Visualization;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.mssql.SqlWriter;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class AdlMTree extends JPanel implements TreeSelectionListener, PropertyChangeListener {

	public static final long serialVersionUID = 42L;

	/**
	 * Hidden root whose user object is the plain String label, not an AdlMTreeElement, so the
	 * recursion and the selection handling must not cast it.
	 */
	protected DefaultMutableTreeNode rootNode = null;

	protected DefaultTreeModel treeModel = null;

	protected JTree tree = null;

	/**
	 * Kept so that createLocation and createExportMap can attach new nodes under the import and
	 * export branches without searching the tree.
	 */
	protected DefaultMutableTreeNode tnImport = null;

	protected DefaultMutableTreeNode tnExport = null;

	/**
	 * Walks the subtree depth-first so that every element can refresh its texts. The root is
	 * skipped because its user object is the String label and the cast would fail.
	 */
	private void notifyTreeNodesAboutLanguageChange(DefaultMutableTreeNode nextTreeNode) {
		if (!nextTreeNode.equals(rootNode)) {
			AdlMTreeElement nextTreeElement = (AdlMTreeElement) nextTreeNode.getUserObject();
			nextTreeElement.notifyLanguageChange();
		}
		for (int i = 0; i < nextTreeNode.getChildCount(); i++) {
			notifyTreeNodesAboutLanguageChange((DefaultMutableTreeNode) nextTreeNode.getChildAt(i));
		}
	}
	
	/**
	 * löst die Propagierung der Nachricht an alle Unterelemente des Baumes 
	 * sowie den Baum selber aus.
	 */
	public void notifyLanguageChange() {
		notifyTreeNodesAboutLanguageChange(rootNode);
		// Repaints the node labels, which come from the elements' toString and may now be in the
		// new language.
		tree.updateUI();
	}

	@Override
	/**
	 * tritt ein, wenn sich der Name eines Standorts, einer Verbindung oder eines Export Mappings ändert. Dann ist ein
	 * Update der Anzeige erforderlich
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// updateUI re-renders every label, so the new name read from the XML appears without
		// rebuilding any node.
		tree.updateUI();
	}

	/**
	 * Wraps child in a new tree node and inserts it through the model so the JTree receives insert
	 * events; a null parent means the root. Without sort the node is appended at the end. isLeaf
	 * becomes allowsChildren=false, which decides leaf status because update() makes the model ask
	 * allowsChildren.
	 */
	public DefaultMutableTreeNode addTreeNode(DefaultMutableTreeNode parent, Object child, boolean shouldBeVisible,
			boolean isLeaf, boolean sort) {
		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
		childNode.setAllowsChildren(!isLeaf);

		if (parent == null) {
			parent = rootNode;
		}
		int s = parent.getChildCount();

		// bei Sortierung vor dem ersten Knoten mit größerem Namen einfügen
		if (sort) {
			for (int t = 0; t < s; t++) {
				// Names are compared in lower case via each tree node's toString, which returns
				// its user object's toString.
				if (parent.getChildAt(t).toString().toLowerCase().compareTo(childNode.toString().toLowerCase()) > 0) {
					s = t;
				}
			}
		}
		treeModel.insertNodeInto(childNode, parent, s);

		// Make sure the user can see the lovely new node.
		if (shouldBeVisible) {
			tree.scrollPathToVisible(new TreePath(childNode.getPath()));
		}
		return childNode;
	}

	/**
	 * Remembered by loadTree so that selectOverviewDownload can select this node directly.
	 */
	DefaultMutableTreeNode tnDownloads = null;

	/**
	 * erzeugt alle Standardknoten
	 * 
	 * @throws IOException
	 */
	public void loadTree() throws IOException {
		// Only the import and export branches are backed by the stored project XML; the system
		// entries get null or nodes supplied by their own classes.
		XMLNode xProjects = XML.load("projects");
		XMLNode xImport = xProjects.get("import");
		XMLNode xExport = xProjects.get("export");

		DefaultMutableTreeNode tnSystem = addTreeNode(rootNode, new AdlMTESystem(null), true, false, false);
		tnImport = addTreeNode(rootNode, new AdlMTEImport(xImport), true, false, false);
		tnExport = addTreeNode(rootNode, new AdlMTEExportConnection(xExport), true, false, false);

		DefaultMutableTreeNode tnSettings = addTreeNode(tnSystem, new AdlMTESettings(null), false, false, false);
		DefaultMutableTreeNode tnMaintenance = addTreeNode(tnSystem, new AdlMTEMaintenance(null), false, false, false);
		DefaultMutableTreeNode tnOverview = addTreeNode(tnSystem, new AdlMTEOverview(null), false, false, false);

		// Wrapper nodes built here so that the visualization and archiver settings each receive
		// one parent holding the system-provided entries.
		XMLNode xVisualization = new XMLNode("visualization");
		xVisualization.addNode(Visualization.getSystemCSVVisualization());
		xVisualization.addNode(Visualization.getSystemXMLVisualization());
		xVisualization.addNode(Visualization.getSystemExcel());

		XMLNode xArchiver = new XMLNode("archiver");
		xArchiver.addNode(Archiver.getSystemKeep());

		addTreeNode(tnSettings, new AdlMTEDatabase(SqlWriter.getSystemDatabase()), false, true, false);
		addTreeNode(tnSettings, new AdlMTEVisualization(xVisualization), false, true, false);
		addTreeNode(tnSettings, new AdlMTECsvFormat(CsvEncoder.getSystemCsvFormat()), false, true, false);
		addTreeNode(tnSettings, new AdlMTEArchiver(xArchiver), false, true, false);

		addTreeNode(tnMaintenance, new AdlMTEUpdate(Update.getSystemUpdate()), false, true, false);
		addTreeNode(tnMaintenance, new AdlMTETimeSync(TimeServerSync.getSystemTimeSync()), false, true, false);

		//nur in der Server-Version
		if (Version.isServerVersion()) {
			addTreeNode(tnMaintenance, new AdlMTEMaintenanceDeleteChannel(null), false, true, false);
			addTreeNode(tnMaintenance, new AdlMTEMaintenanceMergeChannels(null), false, true, false);
			addTreeNode(tnMaintenance, new AdlMTEMaintenanceDeleteInterval(null), false, true, false);
		}

		tnDownloads = addTreeNode(tnOverview, new AdlMTEOVDownloads(null), false, true, false);

		// One location subtree per child of the import node; the bulk load neither selects nor
		// focuses anything.
		for (XMLNode xLocation : xImport) {
			addLocation(tnImport, xLocation, false);
		}

		for (XMLNode xExportMap : xExport) {
			addExportMap(tnExport, xExportMap, false);
		}

		// Trick, um die Darstellung wieder an den Anfang zu verschieben
		((JScrollPane) getComponent(0)).getHorizontalScrollBar().setValue(0);
	}
	
	/**
	 * sorgt dafür, dass der Nutzer die Downloads betrachten kann
	 */
	public void selectOverviewDownload() {
		// Setting the selection fires valueChanged, which displays the downloads content. Requires
		// loadTree to have run, because tnDownloads is assigned there.
		tree.setSelectionPath(new TreePath(tnDownloads.getPath()));
	}

	/**
	 * erzeugt einen Standort zusammen mit seinen Verbindungen
	 * 
	 * @param tnImport
	 * @param xLocation
	 * @throws IOException
	 */
	protected void addLocation(DefaultMutableTreeNode tnImport, XMLNode xLocation, boolean shouldBeSelected)
			throws IOException {

		// Locations are sorted by name under the import branch and scrolled into view.
		DefaultMutableTreeNode tnNewLocation = addTreeNode(tnImport, new AdlMTELocation(xLocation), true, false, true);

		XMLNode xConnections = xLocation.get("connections");

		// A location without a connections element simply gets no child nodes.
		if (xConnections != null) {
			for (XMLNode xConnection : xConnections) {
				addConnection(tnNewLocation, xConnection, false);
			}
		}

		if (shouldBeSelected) {
			// setSelectionPath fires valueChanged synchronously, which makes the new location the
			// activeTreeElement and builds its content; only after that can its first data field
			// be read. That field's first component must be a text component for the cast to
			// succeed.
			tree.setSelectionPath(new TreePath(tnNewLocation.getPath()));

			AdlMDataField dfLocationName = activeTreeElement.getContent().getDataFields()
					.getFirst();
			JTextComponent compLocationName = (JTextComponent) dfLocationName.getDataFields().getFirst();
			compLocationName.grabFocus();
			compLocationName.selectAll();
		}

		// Registers this tree so that renaming the location repaints its label.
		xLocation.get("location_name").addPropertyChangeListener(this);

	}

	/**
	 * erzeugt einen neuen Standort und wählt ihn im Baum aus
	 * 
	 * @throws IOException
	 */
	public void createLocation() throws IOException {

		// The new location is appended to the loaded project XML before its tree node is built.
		XMLNode xLocations = XML.load("projects").get("import");

		// The registration limit is only checked once at least one location exists, so the first
		// one can always be created.
		if (xLocations.sizeNodes() > 0) { // je nach Registrierung darf nur ein Standort vorhanden
			// sein
			if (notifyOneConnection())
				return;
		}

		StringBuilder sbLocationName = new StringBuilder();
		sbLocationName.append(XML.load(AdlMMainFrame.currentLanguage).get("menu").get("location").get("name")
				.getInnerText());
		// The default name is the translated label plus the next ordinal; with two existing
		// locations the suffix is " 3".
		sbLocationName.append(new StringBuilder(" ").append(xLocations.sizeNodes() + 1).toString());

		XMLNode xNewLocation = new XMLNode("location");
		xLocations.addNode(xNewLocation);

		XMLNode xLocationName = new XMLNode("location_name", sbLocationName.toString());
		xNewLocation.addNode(xLocationName);

		// Empty location_info and connections children are created so that later lookups such as
		// get("connections") in createConnection find a node.
		XMLNode xLocationInfo = new XMLNode("location_info");
		xNewLocation.addNode(xLocationInfo);

		XMLNode xCons = new XMLNode("connections");
		xNewLocation.addNode(xCons);

		addLocation(tnImport, xNewLocation, true);
	}

	/**
	 * @param tnLocation
	 * @return ermittelt die XML-/Datenknoten des ausgewählten Knotens im Baum
	 */
	private XMLNode getXLocation(DefaultMutableTreeNode tnLocation) {
		// A node whose user object is not a location yields null instead of an exception, which
		// lets callers test what kind of node they hold.
		if (tnLocation != null) {
			try {
				AdlMTELocation te = (AdlMTELocation) tnLocation.getUserObject();
				return te.getNode();
			} catch (java.lang.ClassCastException e) {
				return null;
			}
		} else
			return null;
	}

	/**
	 * ermittelt das zugehörige Standort-Knotenobjekt für die übergebene Selektion im
	 * Baum, sonst null
	 * 
	 * 
	 * @param tpCurrentSelection
	 * @return
	 */
	private DefaultMutableTreeNode getTNLocation(TreePath tpCurrentSelection) {
		if (tpCurrentSelection != null) {
			Object[] arrPath = tpCurrentSelection.getPath();

			// Index 0 is the root, 1 a top-level branch and 2 its child, so any selection three or
			// more levels deep resolves to the ancestor at index 2; a connection's child entry
			// still yields its location. An export map at index 2 fails the cast in getXLocation
			// and gives null.
			if (arrPath != null && arrPath.length > 2) {
				DefaultMutableTreeNode tnRoot = (DefaultMutableTreeNode) arrPath[0]; // ADL-M (root node)
				DefaultMutableTreeNode tnLocations = (DefaultMutableTreeNode) arrPath[1]; // Standorte Import
				DefaultMutableTreeNode tnLocation = (DefaultMutableTreeNode) arrPath[2]; // muss ein Standort sein

				if (tnRoot != null && tnLocations != null && getXLocation(tnLocation) != null)
					return tnLocation;
			}
		}
		return null;
	}

	/**
	 * löscht den ausgewählten Standort
	 * 
	 * @throws IOException
	 */
	public void deleteLocation() throws IOException {
		TreePath tpCurrentSelection = tree.getSelectionPath();

		DefaultMutableTreeNode tnLocation = getTNLocation(tpCurrentSelection);

		XMLNode xLocation = getXLocation(tnLocation);

		if (tnLocation == null)

			JOptionPane.showMessageDialog(AdlMMainFrame.myAdlMMainFrame,
					AdlmDictionary.translate("no_location_selected"));
		else {
			int iWarningResult = JOptionPane.showConfirmDialog(AdlMMainFrame.myAdlMMainFrame,
					AdlmDictionary.translate("really_delete_location"),
					AdlmDictionary.translate("attention"), JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);

			if (iWarningResult == JOptionPane.YES_OPTION) {
				// The XML node is removed from its parent first, then the tree node through the
				// model so the JTree is notified. The content panel is cleared because it showed
				// the deleted location or one of its descendants.
				xLocation.getParent().removeNode(xLocation);
				treeModel.removeNodeFromParent(tnLocation);

				AdlMMainFrame.myAdlMMainFrame.showContent(null);

				// The connection manager is told because the location's connections disappear
				// together with it.
				AdlMMainFrame.myConnectionManager.notifyConnectionsChanged();
			}
		}
	}

	/**
	 * fügt dem übergebenen Standort eine Verbindung samt Unterknoten hinzu
	 * 
	 * 
	 * @param tnLocation
	 * @param xCon
	 * @throws IOException
	 */
	protected void addConnection(DefaultMutableTreeNode tnLocation, XMLNode xCon, boolean shouldBeSelected)
			throws IOException {
		// Connections are sorted by name within their location and get fixed child entries; all of
		// them except the data source entry receive the whole connection node.
		DefaultMutableTreeNode tnNewCon = addTreeNode(tnLocation, new AdlMTEConnection(xCon), false, false, true);

		// nur in der Server-Version
		if (Version.isServerVersion()) {
			// The data source element gets only the data_source child as its data node.
			addTreeNode(tnNewCon, new AdlMTEDataSource(xCon.get("data_source")), false, true, false);
		}
		addTreeNode(tnNewCon, new AdlMTEStationExport(xCon), false, true, false);
		addTreeNode(tnNewCon, new AdlMTESearchGaps(xCon), false, true, false);

		addTreeNode(tnNewCon, new AdlMTEHXmlExport(xCon), false, true, false);

		if (shouldBeSelected) {
			tree.setSelectionPath(new TreePath(tnNewCon.getPath()));

			AdlMDataField dfConnectionName = activeTreeElement.getContent().getDataFields()
					.getFirst();
			JTextComponent compConnectionName = (JTextComponent) dfConnectionName.getDataFields().getFirst();
			compConnectionName.grabFocus();
			compConnectionName.selectAll();
		}

		// Renaming the connection repaints its label through propertyChange.
		xCon.get("connection_name").addPropertyChangeListener(this);
	}

	/**
	 * fügt dem aktuell selektierten Standort eine neue Verbindung hinzu
	 * 
	 * @throws IOException
	 */
	public void createConnection(boolean shouldBeSelected) throws IOException {
		TreePath tpCurrentSelection = tree.getSelectionPath();

		DefaultMutableTreeNode tnLocation = getTNLocation(tpCurrentSelection);

		if (tnLocation == null)

			JOptionPane.showMessageDialog(AdlMMainFrame.myAdlMMainFrame,
					AdlmDictionary.translate("no_location_selected"));
		else {
			XMLNode xLocation = getXLocation(tnLocation);

			{
				// Relies on the location having a connections child, as createLocation creates
				// one.
				XMLNode xCons = xLocation.get("connections");

				if (xCons.sizeNodes() > 0) { // je nach Registrierung darf nur eine Connection
								// vorhanden sein
					if (notifyOneConnection())
						return;
				}

				// Vorbelegung des Verbindungsnamens mit dem Standortnamen und einer laufenden Nummer
				StringBuilder sbConName = new StringBuilder();
				sbConName.append(xLocation.get("location_name").getInnerText());
				sbConName.append(" ");
				// For a location named "Site A" that already has one connection, the default name
				// becomes "Site A 2".
				sbConName.append(xCons.sizeNodes() + 1);

				XMLNode xNewCon = Connection.createDefaultNode(sbConName.toString());
				xCons.addNode(xNewCon);

				addConnection(tnLocation, xNewCon, shouldBeSelected);

				// Other users of the connection list are told only after both the XML and the tree
				// contain the new connection.
				AdlMMainFrame.myConnectionManager.notifyConnectionsChanged();
			}
		}
	}

	/**
	 * @param tnConnection
	 * @return ermittelt die XML-/Datenknoten des ausgewählten Knotens im Baum
	 */
	private XMLNode getXConnection(DefaultMutableTreeNode tnConnection) {
		if (tnConnection != null) {
			try {
				AdlMTEConnection te = (AdlMTEConnection) tnConnection.getUserObject();
				return te.getNode();
			} catch (java.lang.ClassCastException e) {
				return null;
			}
		} else
			return null;
	}

	/**
	 * ermittelt das zugehörige Verbindungs-Knotenobjekt für die übergebene Selektion im
	 * Baum, sonst null
	 * 
	 * 
	 * @param tpCurrentSelection
	 * @return
	 */
	private DefaultMutableTreeNode getTNConnection(TreePath tpCurrentSelection) {
		if (tpCurrentSelection != null) {
			Object[] arrPath = tpCurrentSelection.getPath();

			// Index 3 is the connection below a location, so selecting one of its child entries
			// also resolves to the connection; shorter paths or other element kinds give null.
			if (arrPath != null && arrPath.length > 3) {
				DefaultMutableTreeNode tnRoot = (DefaultMutableTreeNode) arrPath[0]; // ADL-M (root node)
				DefaultMutableTreeNode tnLocations = (DefaultMutableTreeNode) arrPath[1]; // Standorte Import
				DefaultMutableTreeNode tnLocation = (DefaultMutableTreeNode) arrPath[2];
				DefaultMutableTreeNode tnConnection = (DefaultMutableTreeNode) arrPath[3];

				if (tnRoot != null && tnLocations != null && tnLocation != null
						&& getXConnection(tnConnection) != null)
					return tnConnection;
			}
		}
		return null;
	}

	/**
	 * löscht die ausgewählte Verbindung
	 * 
	 * @throws IOException
	 */
	public void deleteConnection() throws IOException {
		TreePath tpCurrentSelection = tree.getSelectionPath();

		DefaultMutableTreeNode tnConnection = getTNConnection(tpCurrentSelection);

		XMLNode xConnection = getXConnection(tnConnection);

		if (tnConnection == null)

			JOptionPane.showMessageDialog(AdlMMainFrame.myAdlMMainFrame,
					AdlmDictionary.translate("no_connection_selected"));
		else {
			int iWarningResult = JOptionPane.showConfirmDialog(AdlMMainFrame.myAdlMMainFrame,
					AdlmDictionary.translate("really_delete_connection"),
					AdlmDictionary.translate("attention"), JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);

			if (iWarningResult == JOptionPane.YES_OPTION) {
				// Same order as for locations: XML first, then the tree model, then clearing the
				// shown content.
				xConnection.getParent().removeNode(xConnection);
				treeModel.removeNodeFromParent(tnConnection);

				AdlMMainFrame.myAdlMMainFrame.showContent(null);

				AdlMMainFrame.myConnectionManager.notifyConnectionsChanged();
			}
		}
	}

	/**
	 * fügt dem Export-Knoten ein Export Mapping hinzu
	 * 
	 * 
	 * @param tnExport
	 * @param xExportMap
	 * @throws IOException
	 */
	protected void addExportMap(DefaultMutableTreeNode tnExport, XMLNode xExportMap, boolean shouldBeSelected)
			throws IOException {
		// Export maps are leaves, sorted by name, and unlike locations they are not scrolled into
		// view.
		DefaultMutableTreeNode tnNewExportMap = addTreeNode(tnExport, new AdlMTEExportMap(xExportMap), false,
				true, true);

		if (shouldBeSelected) {
			tree.setSelectionPath(new TreePath(tnNewExportMap.getPath()));

			AdlMDataField dfExportMapName = activeTreeElement.getContent().getDataFields()
					.getFirst();
			JTextComponent compExportMapName = (JTextComponent) dfExportMapName.getDataFields().getFirst();
			compExportMapName.grabFocus();
			compExportMapName.selectAll();
		}

		xExportMap.get("exportmap_name").addPropertyChangeListener(this);
	}

	/**
	 * erzeugt ein neues Export Mapping und wählt es im Baum aus
	 * 
	 * @throws IOException
	 */
	public void createExportMap() throws IOException {

		XMLNode xExportMaps = XML.load("projects").get("export");

		if (xExportMaps.sizeNodes() > 0) { // je nach Registrierung darf nur ein Export Mapping
									// vorhanden sein
			if (notifyOneConnection())
				return;
		}
		XMLNode xNewExportMap = (new ExportMap()).createDefaultNode();

		xExportMaps.addNode(xNewExportMap);

		addExportMap(tnExport, xNewExportMap, true);
	}

	/**
	 * @param tnExportMap
	 * @return ermittelt die XML-/Datenknoten des ausgewählten Knotens im Baum
	 */
	private XMLNode getXExportMap(DefaultMutableTreeNode tnExportMap) {
		if (tnExportMap != null) {
			try {
				AdlMTEExportMap te = (AdlMTEExportMap) tnExportMap.getUserObject();
				return te.getNode();
			} catch (java.lang.ClassCastException e) {
				return null;
			}
		} else
			return null;
	}

	/**
	 * ermittelt das zugehörige Export-Mapping-Knotenobjekt für die übergebene Selektion im
	 * Baum, sonst null
	 * 
	 * 
	 * @param tpCurrentSelection
	 * @return
	 */
	private DefaultMutableTreeNode getTNExportMap(TreePath tpCurrentSelection) {
		if (tpCurrentSelection != null) {
			Object[] arrPath = tpCurrentSelection.getPath();

			// Index 2 is a direct child of a top-level branch; only an export map passes the cast
			// in getXExportMap, so a location at that depth gives null.
			if (arrPath != null && arrPath.length > 2) {
				DefaultMutableTreeNode tnRoot = (DefaultMutableTreeNode) arrPath[0]; // ADL-M (root node)
				DefaultMutableTreeNode tnExportMaps = (DefaultMutableTreeNode) arrPath[1]; // Export
				DefaultMutableTreeNode tnExportMap = (DefaultMutableTreeNode) arrPath[2];

				if (tnRoot != null && tnExportMaps != null && getXExportMap(tnExportMap) != null)
					return tnExportMap;
			}
		}
		return null;
	}

	/**
	 * löscht das ausgewählte Export Mapping
	 * 
	 * @throws IOException
	 */
	public void deleteExportMap() throws IOException {
		TreePath tpCurrentSelection = tree.getSelectionPath();

		DefaultMutableTreeNode tnExportMap = getTNExportMap(tpCurrentSelection);

		XMLNode xExportMap = getXExportMap(tnExportMap);

		if (tnExportMap == null)

			JOptionPane.showMessageDialog(AdlMMainFrame.myAdlMMainFrame,
					AdlmDictionary.translate("no_exportmap_selected"));
		else {
			int iWarningResult = JOptionPane.showConfirmDialog(AdlMMainFrame.myAdlMMainFrame,
					AdlmDictionary.translate("really_delete_exportmap"),
					AdlmDictionary.translate("attention"), JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);

			if (iWarningResult == JOptionPane.YES_OPTION) {
				xExportMap.getParent().removeNode(xExportMap);
				treeModel.removeNodeFromParent(tnExportMap);

				AdlMMainFrame.myAdlMMainFrame.showContent(null);
			}
		}
	}

	/**
	 * zeigt bei einer auf eine Verbindung beschränkten Registrierung einen Hinweis an;
	 * liefert dann true, damit der Aufrufer frühzeitig abbricht
	 * 
	 * @return
	 */
	private boolean notifyOneConnection() {
		// Only a version type of 4 triggers the notice; every other value lets the caller
		// continue.
		int iVersionType = Version.getVersionType();

		if (iVersionType == 4) {
			// The German fallback texts stay in place if looking up the translations throws.
			String strMessage = "Mit dieser ADL-M-Registrierung k\ufffdnnen Sie nur einen Standort mit einer Verbindung bzw. nur ein Export Mapping anlegen.";
			String strAttention = "Achtung!";
			try {
				strMessage = AdlmDictionary.translate("error_oneconnectiononly");
				strAttention = AdlmDictionary.translate("attention");
			} catch (Exception e) {
			}
			JOptionPane
					.showMessageDialog(AdlMMainFrame.myAdlMMainFrame, strMessage, strAttention, JOptionPane.WARNING_MESSAGE);
			return true;
		}
		return false;
	}

	/**
	 * Element whose content panel is currently shown. addLocation, addConnection and addExportMap
	 * read it right after selecting a new node.
	 */
	AdlMTreeElement activeTreeElement = null;

	@Override
	public void valueChanged(TreeSelectionEvent ev) {
		try {
			TreePath tpCurrentSelection = tree.getSelectionPath();

			if (tpCurrentSelection == null)
				return;

			Object[] arrPath = tpCurrentSelection.getPath();
			// A path of length one would hold only the hidden root.
			if (arrPath == null || arrPath.length < 2)
				return;

			// Before leaving an element with unsaved edits, the user chooses to apply or discard
			// them; failures there are printed and the switch still happens.
			if (activeTreeElement != null && activeTreeElement.wasChanged())
				try {
					int iWarningResult = JOptionPane.showConfirmDialog(AdlMMainFrame.myAdlMMainFrame,
							AdlmDictionary.translate("apply_changes"),
							AdlmDictionary.translate("attention"), JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);

					if (iWarningResult == JOptionPane.YES_OPTION)
						activeTreeElement.applyChanges();
					else
						activeTreeElement.resetChanges();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			// The deepest node of the path becomes active. Its content is built on first display
			// and refreshed on later ones.
			activeTreeElement = (AdlMTreeElement) ((DefaultMutableTreeNode) arrPath[arrPath.length - 1])
					.getUserObject();

			if (activeTreeElement != null)
				activeTreeElement.showContent();

		} catch (Exception ex) {
			// Exceptions are printed rather than thrown, since a listener method cannot throw
			// checked exceptions.
			ex.printStackTrace();
		}
	}

	/**
	 * erstellt einen komplett neuen Baum und lädt alle Knoten
	 * 
	 * @throws IOException
	 */
	public void update() throws IOException {
		// Each call discards the old root, model and JTree, so loadTree replaces node references
		// such as tnImport.
		rootNode = new DefaultMutableTreeNode("ADL-M");
		treeModel = new DefaultTreeModel(rootNode);
		// Leaf status follows allowsChildren, so a location without connections still shows as a
		// folder.
		treeModel.setAsksAllowsChildren(true);

		tree = new JTree(treeModel);
		tree.setEditable(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);
		// der Wurzelknoten selbst wird nicht angezeigt
		tree.setRootVisible(false);
		tree.addTreeSelectionListener(this);
		// removeAll makes the new scroll pane component 0, which loadTree relies on.
		removeAll();
		add(new JScrollPane(tree));

		loadTree();
	}

	public AdlMTree() throws IOException {
		super(new GridLayout(1, 0));
		this.setPreferredSize(new Dimension(200, 0));
		update();
	}
}
