/*
 * Brings a projects XML tree up to the running program version and saves it. update compares the
 * root's version attribute with Version.getVersionNumber. Only when the stored version is older
 * does it write the new version, run the migration steps in a fixed order and call XML.save. The
 * two early steps run only while the root is still tagged projects; update_2_2_06 renames it to
 * adlm, so later runs skip them, while update_3_0_01 runs on every outdated tree. create builds an
 * empty projects root and passes it through the same path.
 */
package de.belvirex.adlm.xml;

import de.belvirex.adlm.ascii.CsvEncoder;
import de.belvirex.adlm.connection.Connection;
import de.belvirex.adlm.connection.Export;
import de.belvirex.adlm.connection.Version;
import de.belvirex.adlm.connection.Visualization;
import de.belvirex.adlm.file.FileWriter;
import de.belvirex.adlm.ftp.UpdateReader;
import de.belvirex.adlm.mssql.SqlWriter;

import java.util.ListIterator;

public class ProjectFileUpdater {

  private static final boolean DEBUG = false;

  public static XMLNode create() {
    XMLNode xRoot = new XMLNode("projects");
    update(xRoot);
    return xRoot;
  }
  
  public static void update(XMLNode xRoot) {
    if (xRoot != null) {
      String strOldVersion = xRoot.getAttr("version");
      if (strOldVersion == null) {
        // A root without a version attribute is treated as 2.1.19, so an unversioned tree,
        // including the empty one from create, is migrated whenever the current version compares
        // higher.
        strOldVersion = "2.1.19";
      }
      String strNewVersion = Version.getVersionNumber();
      // String.compareTo compares character by character; for example, "2.1.19" counts as older
      // than "2.2.05" because '1' sorts before '2' at the third character.
      boolean isUpdateNeeded = (strOldVersion.compareTo(strNewVersion) < 0);
      if (isUpdateNeeded) {
        xRoot.putAttr("version", strNewVersion);
      }
      String strRootTagName = xRoot.getTagName();
      if (isUpdateNeeded) {
        if ("projects".equals(strRootTagName)) {
          update_2_2_05(xRoot, strOldVersion);
          update_2_2_06(xRoot);
        }
        // neue Anpassungen
        update_3_0_01(xRoot);
      }
      try {
        if (isUpdateNeeded) {
          // Save failures are swallowed, so the migrated tree stays in memory even when writing
          // fails.
          XML.save("projects");
        }
      } catch (Exception ex) {
      }
      
    }
  }
  
  /**
   * Works on the old projects/project/connections layout. Each repair has its own try block, so a
   * missing node skips only that repair for that connection.
   */
  static private void update_2_2_05(XMLNode xRoot, String strOldVersion) {
    ListIterator<XMLNode> liProjects = xRoot.iterateNodes();
    while (liProjects.hasNext()) {
      XMLNode xProject = liProjects.next();
      XMLNode xConnections = xProject.get("connections");
      if (xConnections != null) {
        ListIterator<XMLNode> liConnections = xConnections.iterateNodes();
        while (liConnections.hasNext()) {
          XMLNode xConnection = liConnections.next();
          // Ermitteln des Verbindungsnamens
          String strConnectionName = "";
          try { strConnectionName = xConnection.get("connection_name").getInnerText(); } catch (Exception ex) { }
          // Austausch alter ftp_reader durch adlmx_reader
          try {
            XMLNode xDataReader = xConnection.get("data_source").get("data_reader");
            String strName = xDataReader.get("name").getInnerText();
            // ftp_reader is renamed to adlmx_reader only in trees older than 2.1.20.
            if ("ftp_reader".equals(strName) && (strOldVersion.compareTo("2.1.20") < 0)) {
              xDataReader.get("name").setInnerText("adlmx_reader");
            }
          } catch (Exception ex) { }
          // Erstellen des Export-Knotens, falls nicht vorhanden
          try {
            XMLNode xExport = xConnection.get("export");
            if (xExport == null) {
              // Connections without an export node get the default Export node.
              xConnection.addNode(xExport = new Export().createDefaultNode());
            }
          } catch (Exception ex) { }
          // Entfernen des Tablename
          try {
            XMLNode xSqlWriter = xConnection.get("data_sink").get("object_writer");
            XMLNode xTableName = xSqlWriter.get("tablename");
            // The tablename child is removed from object_writer only when that writer is named
            // sql_writer.
            if ("sql_writer".equals(xSqlWriter.get("name").getInnerText())) {
              xSqlWriter.removeNode(xTableName);
            }
          } catch (Exception ex) { }
        } // while
      } // if
    } // while
  }
  
  /**
   * Rebuilds the root as adlm with system, import and export children. Each old project becomes a
   * location under import. The update connection, database, visualization and CSV format settings
   * are created from defaults under system.
   */
  static private void update_2_2_06(XMLNode xRoot) {
    xRoot.setTagName("adlm"); // Root Tag setzen
    // projects
    // +-- system
    // |     +-- update
    XMLNode xSystem = new XMLNode("system");
    XMLNode xUpdate = new XMLNode("update");
    // |     +-- database
    XMLNode xDatabase = new XMLNode("database");
    // |     +-- visualization
    XMLNode xVisualization = null, xXmlVisualization = null;
    // |     +-- csv_format
    XMLNode xCsvFormat = new XMLNode("csv_format");
    // +-- import
    XMLNode xImport = new XMLNode("import");
    // +-- export
    XMLNode xExport = new XMLNode("export");
    
    // Update-Verbindung vorbereiten
    XMLNode xUpdateConnection = Connection.createDefaultNode("Update");
    xUpdateConnection.get("data_source").addNode(new UpdateReader().createDefaultNode());
    // The update connection gets the update reader as its data source and loses the data_writer
    // node of the default connection.
    xUpdateConnection.removeNode("data_writer");
    xUpdate.addNode(xUpdateConnection);
    
    // Datenbank-Info merken
    xDatabase.addNode(new SqlWriter().createDefaultNode());
    
    // Visualisierungen merken
    xVisualization = Visualization.getDefaultCSVVisualizationNode();
    xXmlVisualization = Visualization.getDefaultXMLVisualizationNode();
    
    // CSV-Format merken
    xCsvFormat.addNode(new CsvEncoder().createDefaultNode());
    
    // vorhandene Projekte in Imports umhaengen und spezielle Eintraege aus Kindern an Eltern haengen
    XMLNode xProject = xRoot.get("project");
    // Removing each project and then fetching the first remaining project child walks through
    // every project, and the loop ends once none is left.
    while (xProject != null) {
      // Projekt loesen
      xRoot.removeNode(xProject);
      // Tagname auf location setzen
      xProject.setTagName("location");
      // location_name statt project_name setzen
      try { xProject.get("project_name").setTagName("location_name"); } catch (Exception ex) { }
      // location_info statt project_memo setzen
      try { xProject.get("project_memo").setTagName("location_info"); } catch (Exception ex) { }
      // neuen connections knoten erzeugen und alte connections-Knoten entfernen
      try {
        // A location without connections throws inside this block, which skips the rebuild and
        // leaves its children as they are.
        XMLNode xOldConnections = xProject.get("connections");
        XMLNode xNewConnections = new XMLNode("connections");
        // Only the four scheduling children, the modem_connection and data_reader from
        // data_source, and the data_writer from data_sink carry over; a missing data_writer is
        // replaced by the default FileWriter node.
        for (XMLNode xOldConnection : xOldConnections) {
          XMLNode xNewConnection = new XMLNode("connection");
          // connection_name uebernehmen
          xNewConnection.addNode(xOldConnection.get("connection_name"));
          // automatic_connection uebernehmen
          xNewConnection.addNode(xOldConnection.get("automatic_connection"));
          // next_execution_time uebernehmen
          xNewConnection.addNode(xOldConnection.get("next_execution_time"));
          // execution_interval uebernehmen
          xNewConnection.addNode(xOldConnection.get("execution_interval"));
          // data_source anlegen
          XMLNode xNewDataSource = new XMLNode("data_source");
          // data_source/modem_connection uebernehmen
          try {
            // If data_source is missing, both copies are skipped and the new data_source stays
            // empty.
            XMLNode xOldModemConnection = xOldConnection.get("data_source").get("modem_connection");
            if (xOldModemConnection != null) {
              xNewDataSource.addNode(xOldModemConnection);
            }
            // data_source/data_reader uebernehmen
            XMLNode xOldDataReader = xOldConnection.get("data_source").get("data_reader");
            xNewDataSource.addNode(xOldDataReader);
          } catch (Exception ex) {
            // nix zu tun
          }
          xNewConnection.addNode(xNewDataSource);
          // data_sink anlegen
          XMLNode xNewDataWriter = null;
          // data_sink/data_writer uebernehmen, sonst Standard-FileWriter
          try { xNewDataWriter = xOldConnection.get("data_sink").get("data_writer"); } catch (Exception ex) { }
          if (xNewDataWriter == null) xNewDataWriter = new FileWriter().createDefaultNode();
          xNewConnection.addNode(xNewDataWriter);
          // neue Connection in neue connections-Eltern-Knoten haengen
          xNewConnections.addNode(xNewConnection);
        }
        // alte Connections-Eltern-Knoten entfernen
        xProject.removeNode(xOldConnections);
        // neue connections-Eltern-Knoten ins Projekt haengen
        xProject.addNode(xNewConnections);
      } catch (Exception ex) {
        // nix zu tun
      }
      // Projekt in Imports umhaengen
      xImport.addNode(xProject);
      
      // naechster Versuch
      xProject = xRoot.get("project");
    }
    
    // erzeugte Knoten anfügen
    xRoot.addNode(xSystem);
    // The new nodes are appended after any children the root still holds, with import and export
    // last.
    xSystem.addNode(xUpdate);
    xSystem.addNode(xDatabase);
    xSystem.addNode(xVisualization);
    xSystem.addNode(xXmlVisualization);
    xSystem.addNode(xCsvFormat);
    xRoot.addNode(xImport);
    xRoot.addNode(xExport);
  }

  /**
   * When no server child exists, replaces the whole content of system/update with server, port,
   * dir and file entries; a tree without system or update is left unchanged. After update_2_2_06,
   * the update node holds the update connection but no server child, so that content is replaced
   * here.
   */
  static private void update_3_0_01(XMLNode xRoot) {
    XMLNode xUpdate = null;
    try {
      xUpdate = xRoot.get("system").get("update");
      if (xUpdate.get("server") == null) {
        xUpdate.removeAllChildren();
        xUpdate.addNode(new XMLNode("server", "update.example"));               // additional node
        xUpdate.addNode(new XMLNode("port", "80"));                             // additional node
        xUpdate.addNode(new XMLNode("dir", "update"));                          // additional node
        xUpdate.addNode(new XMLNode("file", "adl-m.upi"));                      // additional node
      }
    } catch (Exception ex) {
      // ignore
    }
  }
  
}
