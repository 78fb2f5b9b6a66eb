package de.belvirex.adlm.mssql;

import de.belvirex.adlm.connection.DataObject;
import de.belvirex.adlm.connection.StandardDataObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;

/**
 * @brief Klasse zum Zugriff auf die Datenbanktabelle "channels"
 */
public class TableChannels {

	private static final boolean DEBUG = false;
	
	
	/**
	 * Gibt eine Liste von den Objekten der Tabellenzeilen zurueck,
	 * die einem bestimmten Datenlocation entsprechen,
	 *  sortiert nach ID
	 * @param con Datenbankverbindung
	 * @param strLocation Datenlocation
	 * @return Array mit Objekten der Tabellenzeilen
	 */
	public static ChannelMeta[] queryLocation(
			SqlConnection con,
			String strLocation) throws SQLException {
		
		// -------- Datenbankabfrage erzeugen ausführen --------
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT id, location, name, unit, type, bitsize");
		sql.append(" FROM channels");
		// Only the location is quoted; escape doubles single quotes so a name like it's stays
		// inside the literal.
		sql.append(" WHERE location='" + escape(strLocation) + "'");
		sql.append(" ORDER BY id");
		sql.append(";");
		
		// -------- Liste von Channelobjekten erzeugen --------
		LinkedList<ChannelMeta> list = new LinkedList<ChannelMeta> ();
		ResultSet rs = con.executeQuery(sql.toString());
		while (rs.next()) {
			ChannelMeta cm = new ChannelMeta();
			// Column numbers follow the SELECT list: 1 id, 2 location, 3 name, 4 unit, 5 type, 6
			// bitsize.
			cm.initLocation(rs.getString(2));
			cm.initName(rs.getString(3));
			cm.initDatabaseID(rs.getInt(1));
			cm.initMeta(rs.getString(4), rs.getInt(5), rs.getInt(6));
			list.add(cm);
		}
		
		// -------- resultierendes Array erzeugen --------
		ChannelMeta result[] = new ChannelMeta[list.size()];
		// The array keeps the list order, which is ascending by id from the ORDER BY above.
		int i = 0;
		for (ChannelMeta cm : list) {
			result[i++] = cm;
		}
		return result;
	}
	
	
	/**
	 * Gibt eine Liste von den Objekten der Tabellenzeilen zurueck,
	 * die den uebergebenen Kanaelen entsprechen.
	 * @param con Datenbankverbindung
	 * @param strProject Identifier des Projekts
	 * @return Array mit den angeforderten Objekten.
	 */
	public static ChannelMeta[] queryProject(
			SqlConnection con,
			String strProject) throws SQLException {

		// -------- id-strings des Projekts in int-ids umwandeln --------
		String[] arrChannels = strProject.split(",", -10);
		// A negative split limit keeps trailing empty parts, so "12, 7" gives [12, 7] but "12,7,"
		// ends in "" and parseInt throws before any query runs.
		int[] arrChannelIDs = new int[arrChannels.length];
		int i = 0;
		for (String id : arrChannels) {
			arrChannelIDs[i++] = Integer.parseInt(id.trim());
		}

		// -------- Datenbankabfrage erzeugen ausführen --------
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT id, location, name, unit, type, bitsize");
		sql.append(" FROM channels");
		sql.append(" WHERE");
		boolean first = true;
		// Builds " id=12 OR id=7" from the parsed ints; values are numbers, so no quoting is
		// needed.
		for (int id : arrChannelIDs) {
			if (!first) {
				sql.append(" OR");
			}
			else {
				first = false;
			}
			sql.append(" id=" + id);
		}
		sql.append(";");
		
		// -------- HashMap<ID, Channel> erzeugen --------
		HashMap<Integer, ChannelMeta> map = new HashMap<Integer, ChannelMeta> ();
		// Rows arrive in database order, so they are keyed by id to rebuild the caller's order
		// below.
		ResultSet rs = con.executeQuery(sql.toString());
		int dbid = 0;
		while (rs.next()) {
			ChannelMeta cm = new ChannelMeta();
			cm.initLocation(rs.getString(2));
			cm.initName(rs.getString(3));
			dbid = rs.getInt(1);
			cm.initDatabaseID(dbid);
			cm.initMeta(rs.getString(4), rs.getInt(5), rs.getInt(6));
			map.put(new Integer(dbid), cm);
		}
		
		// -------- resultierendes Array erzeugen --------
		ChannelMeta result[] = new ChannelMeta[arrChannelIDs.length];
		// The result has one slot per requested ID in input order; an ID without a row leaves
		// null, and a repeated ID shares one ChannelMeta object.
		i = 0;
		for (int id : arrChannelIDs) {
			ChannelMeta cm = map.get(new Integer(id));
			result[i++] = cm;
		}
		return result;
	}
	
	
	/**
	 * Aktualisiert die Metadaten der uebergebenen Kanaele, legt
	 * neue Kanaele in der Datenbank an und initialisiert die Kanalobjekte mit
	 * ihrer ChannelID.
	 * @param con Datenbankverbindung
	 * @param arrChannelMeta Objekte der Tabellenzeilen
	 * @throws SQLException
	 */
	public static void updateChannels(
			SqlConnection con,
			ChannelMeta[] arrChannelMeta) throws SQLException {
		
		// -------- zunaechst bereits existierende Kanaele identifizieren --------
		
		// SQL-Statement erzeugen
		if (arrChannelMeta.length < 1) return;
		// Reached only with at least one entry, so the WHERE clause below always gets a condition.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT id, location, name ");
		sql.append("FROM channels ");		
		sql.append("WHERE");
		boolean first = true;
		for (ChannelMeta cm : arrChannelMeta) {
			if (!first) {
				sql.append(" OR");
			}
			else {
				first = false;
			}
			// Location must match exactly, the name only case-insensitively; the Java loop below
			// repeats the same rule.
			sql.append(
					" (location='" + escape(cm.getLocation()) + "' AND " +
					"lower(name)='" + escape(cm.getName().toLowerCase()) + "')");	
		}
		sql.append(";");
		
		// Abfrage ausfuehren
		ResultSet rsChannels = con.executeQuery(sql.toString());
		
		// Channelobjekte mit bereits existierenden ChannelIDs setzen
		while (rsChannels.next()) {
			int iDatabaseID 	= rsChannels.getInt(1);
			String strLocation 	= rsChannels.getString(2);
			String strName 		= rsChannels.getString(3);
			for (ChannelMeta cm : arrChannelMeta) {
				// Every entry matching this row gets its ID, so two entries that differ only in
				// name case share one ID; if several rows match, the last row read wins.
				if (
					strLocation.equals(cm.getLocation()) && 
					strName.toLowerCase().equals(cm.getName().toLowerCase())
				) {
					cm.initDatabaseID(iDatabaseID);
				}
			}
		}
		
		
		// -------- vorhandene Kanaele updaten --------
		
		// vorkompilierte Statements erzeugen
		PreparedStatement psUpdate = con.prepareStatement(
				"UPDATE channels SET unit=?, type=?, bitsize=? " +
				"WHERE id=?;");
		// Update changes unit, type and bitsize only; location and name identify the row and stay
		// as stored.
		PreparedStatement psCreate = con.prepareStatement(
				"INSERT INTO channels (location, name, unit, type, bitsize) " +
				"VALUES (?, ?, ?, ?, ?);");
		PreparedStatement psQueryMax = con.prepareStatement(
				"SELECT MAX(id) FROM channels;");
		
		// Durchlauf durch Kanaele
		for (ChannelMeta cm : arrChannelMeta) {
			// Entries still holding a negative ID were not matched above and are inserted; all
			// others are updated by their ID.
			if (cm.getDatabaseID() < 0) {
				// neuen Kanal erzeugen
				psCreate.setString(1, cm.getLocation());
				psCreate.setString(2, cm.getName());			
				psCreate.setString(3, cm.getUnit());
				psCreate.setInt(4, cm.getType());
				psCreate.setInt(5, cm.getBitSize());
				psCreate.executeUpdate();
				
				// ID des neuen Kanals bestimmen
				ResultSet rsMaxID = psQueryMax.executeQuery();
				// The new ID is taken as the largest id in the table, so this relies on the just
				// inserted row having the highest id.
				rsMaxID.next();
				int iDatabaseID = rsMaxID.getInt(1);
				rsMaxID.close();
				cm.initDatabaseID(iDatabaseID);
			}
			else {
				// Meta-Daten bereits existierenden Kanals updaten
				psUpdate.setString(1, cm.getUnit());
				psUpdate.setInt(2, cm.getType());
				psUpdate.setInt(3, cm.getBitSize());				
				psUpdate.setInt(4, cm.getDatabaseID());
				psUpdate.executeUpdate();
			}
		}
		psUpdate.close();
		psCreate.close();
		psQueryMax.close();
	}
	
	
	/**
	 * Ermittelt alle Formeln, die von einem bestimmten Kanal abhaengig sind.
	 * @param con Datenbankverbindung
	 * @param iDatabaseID Identifier des (gemessenen) Kanals
	 * @return Liste mit Formelobjekten.
	 */
	public static TreeSet<Formula> getFormulas(
			SqlConnection con,
			int iDatabaseID) throws SQLException {
		
		// Formula must be comparable for the TreeSet; formulas equal under its ordering are kept
		// once.
		TreeSet<Formula> result = new TreeSet<Formula> ();
		
		// SQL-Statement erzeugen
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT id, formula, saving_interval ");
		sql.append("FROM channels ");		
		// The ID is matched with its angle brackets, e.g. 42 gives LIKE '%<42>%', so a formula
		// referring to <142> is not returned.
		sql.append("WHERE formula like '%<" + iDatabaseID + ">%';");
		
		// Abfrage ausfuehren
		ResultSet rsChannels = con.executeQuery(sql.toString());
		
		// Ergebnis lesen
		while (rsChannels.next()) {
			int iArithmeticChannelID = rsChannels.getInt(1);
			String strFormula = rsChannels.getString(2);
			long lSavingInterval = rsChannels.getLong(3);
			result.add(new Formula(iArithmeticChannelID, strFormula, lSavingInterval));
		}
		return result;
	}
	
	
	/**
	 * Loescht einen Kanal aus der Datenbank.
	 * @param con Datenbankverbindung
	 * @param strChannelID Identifier des Kanals
	 * @throws SQLException
	 */
	public static void deleteChannel(
			SqlConnection con,
			String strChannelID) throws SQLException {
		
		// ID in int umwandeln
		int id = Integer.parseInt(strChannelID);
		
		// SQL-Statement erzeugen
		StringBuilder sql = new StringBuilder();
		// The ID was parsed to int first, so a non-numeric string throws NumberFormatException
		// before any statement runs.
		sql.append("DELETE FROM channels");
		sql.append(" WHERE id=" + id);
		sql.append(";");
		
		// Loeschen
		con.executeUpdate(sql.toString());
	}
	

	/**
	 * Gibt ein Objekt zurueck, dass die Kanalids der Kanaele mit den
	 * uebergebenen Idenditaeten in der Datenbank enthaelt. Ausserdem
	 * werden standardisierte Metadaten (jedoch ohne Koeffizienten)
	 * zurueckgeliefert.
	 * @param con Datenbankverbindung
	 * @param strChannels Kanalidentifikatoren, getrennt durch ","
	 * @return Objekt, das die Kanal-IDs und allgemeine
	 * Metadatenbeschreibungen der Kanaele enthaelt.
	 * @throws SQLException
	 */
	public static DatabaseIDWrapper queryChannels(
			SqlConnection con,
			String strChannels) throws SQLException {
		
		// channelID-strings in int-ids umwandeln
		String[] arrChannels = strChannels.split(",", -10);
		// Same parsing as in queryProject: trailing commas or empty parts throw
		// NumberFormatException.
		int[] arrChannelIDs = new int[arrChannels.length];
		for (int i = 0; i < arrChannels.length; i++) {
			arrChannelIDs[i] = Integer.parseInt(arrChannels[i].trim());
		}
		
		// Abfrage ausfuehren und Ergebnis auswerten
		String sqlQuery = buildQueryString(arrChannelIDs);
		// The query returns rows in database order; passing the IDs lets queryIDs restore the
		// requested order.
		return queryIDs(con, sqlQuery, arrChannelIDs);
	}

	
	/**
	 * Gibt ein Objekt zurueck, das die Kanalids der Kanaele einer bestimmten
	 * Verbindung in der Datenbank enthaelt. Ausserdem werden standardisierte
	 * Metadaten (jedoch ohne Koeffizienten) zurueckgeliefert.
	 * @param con Datenbankverbindung
	 * @param strConnectionName Identifikator der Verbindung
	 * @return Objekt, das die Kanal-IDs und allgemeine
	 * Metadatenbeschreibungen der Kanaele enthaelt.
	 * @throws SQLException
	 */
	public static DatabaseIDWrapper queryConnection(
			SqlConnection con,
			String strConnectionName) throws SQLException {
		
		// Null IDs tell queryIDs to keep the rows in the order the database returns them.
		String sqlQuery = buildQueryString(strConnectionName);
		return queryIDs(con, sqlQuery, null);
	}

	
	/**
	 * Fuehrt eine Datenbankabfrage aus, um IDs von Kanaelen sowie allgemeine
	 * Metadaten (jedoch ohne Koeffizienten) zu erhalten.
	 * @param con Datenbankverbindung
	 * @param sqlQuery SQL-Abfrage, die zur Auswahl auf Kanaele fuehrt
	 * @param arrChannelIDs Array, das fuer jede abgefragte Spalte eine ID
	 * in der Datenbank angibt; Sonderfall: wenn dieser Parameter auf Null
	 * gesetzt ist, wird die Kanalauswahl fuer eine Verbindung erwartet.
	 * @return Objekt, das die Kanal-IDs und allgemeine
	 * Metadatenbeschreibungen der Kanaele enthaelt.
	 */	
	protected static DatabaseIDWrapper queryIDs(
			SqlConnection con,
			String sqlQuery,
			int[] arrChannelIDs) throws SQLException {
		
		// Abfrage ausfuehren
		ResultSet rsChannels = con.executeQuery(sqlQuery);
		
		// Ergebnis auswerten
		LinkedList<Integer> llIDs 			= new LinkedList<Integer>();
		// Both query builders select id, name, unit, type, bitsize in this order, matching the
		// column numbers read below.
		LinkedList<String> llNames 			= new LinkedList<String>();
		LinkedList<String> llUnits 			= new LinkedList<String>();
		LinkedList<Integer> llColTypes 		= new LinkedList<Integer>();
		LinkedList<Integer> llColBitSizes 	= new LinkedList<Integer>();		
		while (rsChannels.next()) {
			llIDs.add(new Integer(rsChannels.getInt(1)));
			llNames.add(rsChannels.getString(2));
			llUnits.add(rsChannels.getString(3));
			llColTypes.add(new Integer(rsChannels.getInt(4)));
			llColBitSizes.add(new Integer(rsChannels.getInt(5)));
		}
		// An ID without a row is left out; every other requested ID keeps its slot, so a
		// repeated ID gives a column each time.
		if (arrChannelIDs != null) {
			int n = 0;
			for (int id : arrChannelIDs) {
				if (llIDs.contains(new Integer(id))) arrChannelIDs[n++] = id;
			}
			arrChannelIDs = Arrays.copyOf(arrChannelIDs, n);
		}
		int iCols = (arrChannelIDs == null) ? llIDs.size() : arrChannelIDs.length;
		int[] arrIDs 		= new int[iCols];
		String[] arrNames 	= new String[iCols];
		String[] arrUnits	= new String[iCols];
		int[] arrColTypes	= new int[iCols];
		int[] arrColBitSizes = new int[iCols];
		
		// Spaltenmetadaten in der Reihenfolge
		// der Channelids zusammenstellen
		for (int i = 0; i < iCols; i++) {
			// With IDs, slot i takes the row whose id is the i-th request, e.g. requests [7, 3]
			// and rows 3, 7 give arrIDs [7, 3].
			int j = (arrChannelIDs == null) ? i : llIDs.indexOf(new Integer(arrChannelIDs[i]));
			arrIDs[i] 			= llIDs.get(j).intValue();
			arrNames[i] 		= llNames.get(j);
			arrUnits[i] 		= llUnits.get(j);					
			arrColTypes[i] 		= llColTypes.get(j).intValue();
			arrColBitSizes[i]	= llColBitSizes.get(j).intValue();
		}
		
		// Spaltenbezeichner erzeugen
		StandardDataObject data = new StandardDataObject(
				arrNames, arrUnits, arrColTypes, arrColBitSizes);

		// Metadaten des ersten Kanals lesen und speichern
		if (arrIDs.length > 0) {
			// Only the first channel's metadata is read into the data object; an empty result
			// skips this.
			TableMetaData.readMetaData(con, arrIDs[0], data);
		}
		
		// Ergebnis zurueckgeben
		return new DatabaseIDWrapper(arrIDs, data);
	}

	
	/**
	 * Gibt die Anzahl aller in der DB gespeicherten Kanaele zurueck.
	 * @param con Datenbankverbindung
	 * @return Anzahl der Kanaele.
	 * @throws SQLException
	 */
	protected static int queryChannelAmount(
			SqlConnection con) throws SQLException {
		
		// Abfrage ausfuehren
		String sqlQuery = "SELECT COUNT(*) FROM channels";
		ResultSet rsChannels = con.executeQuery(sqlQuery);
		
		// Ergebnis auswerten
		if (!rsChannels.next()) return -1;
		// -1 is returned if COUNT yields no row or more than one, a value no cache size can equal.
		int iChannelAmount = rsChannels.getInt(1);
		if (rsChannels.next()) return -1;
		return iChannelAmount;
	}

	
	/**
	 * Updatet Kanaele in der DB (hinfuegen, falls noch nicht vorhanden).
	 * Die Meta-Daten werden ebenfalls geschrieben.   
	 * @param con Datenbankverbindung
	 * @param strLocation Location, zu der Kanaele geschrieben wird
	 * @param data Daten und Metadaten, auf denen Update basiert
	 * @return Identifier der Spalten in der DB
	 * @throws SQLException
	 */
	protected static int[ ] updateChannels(
			SqlConnection con,
			String strLocation,
			DataObject data) throws SQLException {
		
		// Variablen initialisieren
		int iColAmount = data.getColAmount();
		int[] arrResult = new int[iColAmount];
		// -1 marks a column not yet found in the database; the loop after the lookup replaces
		// every -1 with an ID.
		for (int s = 0; s < iColAmount; s++) arrResult[s] = -1;  
		
		// Channel-Metadaten in DB lesen
		String sqlQuery = buildQueryString(strLocation, data);
		ResultSet rsChannels = con.executeQuery(sqlQuery);

		// Ergebnis der ersten Abfrage auswerten.
		while (rsChannels.next()) {
			int iChannelID 				= rsChannels.getInt(1);
			String strChannelName		= rsChannels.getString(2);
			for (int s = 0; s < iColAmount; s++) {
				// Names are compared case-insensitively, matching the lower(name) condition of the
				// query.
				if (strChannelName.toLowerCase().equals(data.getColName(s).toLowerCase())) {
					arrResult[s]		= iChannelID; 
				}
			}
		}
		// All entries hold a real ID once this loop ends, so the metadata update afterwards sees
		// no -1.
		for (int s = 0; s < iColAmount; s++) {
			if (arrResult[s] < 0) {
				// Aktion: INSERT
				con.executeUpdate(buildInsertString(strLocation, data, s));
				// As in the other updateChannels, the new ID is assumed to be the largest id after
				// the insert.
				ResultSet rsMaxID = con.executeQuery(buildQueryMaxID());
				rsMaxID.next();
				int iChannelID = rsMaxID.getInt(1);
				rsMaxID.close();
				arrResult[s] = iChannelID;
			}
			else {
				// Aktion: UPDATE
				con.executeUpdate(buildUpdateString(arrResult[s], data, s));
			}
		}
		
		// Aktion: UPDATE (Metadaten hinfuegen/updaten)
		TableMetaData.updateMetaData(con, arrResult, data);
		
		// Programmende
		return arrResult;
	}
	
	
	/**
	 * Erzeugt eine SQL-Abfrage, die zur Auswahl der ID und der namen
	 * aller in einem bestimmten Datenlocation befindlichen Kanaele fuehrt
	 * @param strLocation gewuenschtes Datenlocation
	 * @return resultierende SQL-Abfrage
	 */
	private static String buildQueryString(String strLocation) {
	
		// SQL-String erstellen
		StringBuilder result = new StringBuilder();
		// Column order must match what queryIDs reads: id, name, unit, type, bitsize.
		result.append("SELECT id, name, unit, type, bitsize ");
		result.append("FROM channels ");
		result.append("WHERE location='" + escape(strLocation) + "';");
		
		// Ende
		return result.toString();
	}

	
	/**
	 * Erzeugt eine SQL-Abfrage, die zur Auswahl der ID, der Namen
	 * und der Zahleneinheiten aller in einem bestimmten Array von
	 * Kanaelen fuehrt
	 * @param arrIDs Channelids (in geeigneter Reihenfolge)
	 * @return resultierende SQL-Abfrage
	 */
	private static String buildQueryString(int[] arrIDs) {
		
		// SQL-String erstellen
		StringBuilder result = new StringBuilder();
		result.append("SELECT id, name, unit, type, bitsize ");
		result.append("FROM channels ");
		result.append("WHERE");
		// For {5, 9} this builds " id=5 OR id=9".
		for (int s = 0; s < arrIDs.length; s++) {
			if (s > 0) result.append(" OR");
			result.append(" id=" + arrIDs[s]);
		}
		result.append(";");
		
		// Ende
		return result.toString();
	}

	
	/**
	 * Erzeugt eine SQL-Abfrage, die zur Auswahl der ID und der namen
	 * aller in einem bestimmten Datenlocation befindlichen Kanaele fuehrt,
	 * die in einem bestimmten DataObject vorhanden sind
	 * @param strLocation gewuenschtes Datenlocation
	 * @param data DataObject, auf dessen Spaltennamen die Abfrage
	 * sich bezieht
	 * @return resultierende SQL-Abfrage
	 */
	private static String buildQueryString(
			String strLocation,
			DataObject data) {
	
		// Variablen initialisieren
		int iColAmount = data.getColAmount();
		
		// SQL-String erstellen
		StringBuilder result = new StringBuilder();
		result.append("SELECT id, name ");
		result.append("FROM channels ");
		result.append("WHERE location='" + escape(strLocation) + "' ");
		// The parentheses keep the OR terms inside the location condition; without them a later
		// name would match in any location.
		result.append("AND (");
		for (int s = 0; s < iColAmount; s++) {
			if (s > 0) result.append(" OR ");
			// Names are lowered on both sides so the match ignores case.
			result.append("lower(name)='" + escape(data.getColName(s).toLowerCase()) + "'");
		}
		result.append(");");
		
		// Ende
		return result.toString();
	}

	
	/**
	 * Erzeugt eine SQL-Abfrage, die zur Auswahl der ID fuer den juengsten
	 * Eintrag in der DB fuehrt
	 * @return resultierende SQL-Abfrage
	 */
	private static String buildQueryMaxID() {
		return "SELECT MAX(id) FROM channels;";
	}
	
	
	/**
	 * Erzeugt eine SQL-Statement, das zum Einfuegen einer
	 * neuen Kanalspalte in der DB fuehrt
	 * @param strLocation Ort (Experiment o.ae.) des Kanals
	 * @param data DataObject, auf das sich die Anfrage bezieht
	 * @param iColIndex Spaltenindex des betrachteten Kanals
	 * @return resultiernede SQL-Statement
	 */
	private static String buildInsertString(
			String strLocation,
			DataObject data,
			int iColIndex) {
		
		// SQL-String erstellen
		StringBuilder result = new StringBuilder();
		result.append("INSERT INTO channels (");
		result.append("location, name, unit, type, bitsize");
		result.append(") VALUES (");
		result.append("'" + escape(strLocation) + "', ");
		result.append("'" + escape(data.getColName(iColIndex)) + "', ");
		result.append("'" + escape(data.getUnit(iColIndex)) + "', ");
		// Type and bitsize are numbers and are written without quotes.
		result.append(data.getType(iColIndex) + ", ");
		result.append(data.getBitSize(iColIndex));
		result.append(");"); 
		
		// Ende
		return result.toString();
	}

	
	/**
	 * Erzeugt eine SQL-Abfrage, die zur Ueberarbeitung
	 * der Meta-Daten einer bestimmten Spalte fuehrt
	 * @param iChannelID ID des Kanals in der DB
	 * @param data DataObject, auf das sich die Anfrage bezieht
	 * @param iColIndex Spaltenindex des betrachteten Kanals
	 * @return resultierende SQL-Abfrage
	 */
	private static String buildUpdateString(
			int iChannelID,
			DataObject data,
			int iColIndex) {
		
		// SQL-String erstellen
		StringBuilder result = new StringBuilder();
		result.append("UPDATE channels ");
		result.append("SET ");
		result.append("unit='" + escape(data.getUnit(iColIndex)) + "', ");		
		result.append("type=" + data.getType(iColIndex) + ", ");
		result.append("bitsize=" + data.getBitSize(iColIndex) + " ");
		result.append("WHERE id=" + iChannelID + ";");
		
		// Ende
		return result.toString();	
	}

	
	/**
	 * Maskiert einfache Anfuehrungszeichen fuer die Verwendung
	 * innerhalb eines SQL-Stringliterals.
	 * @param str zu maskierender Text (darf null sein)
	 * @return maskierter Text bzw. null
	 */
	private static String escape(String str) {
		// A null result is concatenated as the text null, so the SQL then compares against the
		// literal 'null'.
		return (str == null) ? null : str.replace("'", "''");
	}
}
