/*
 * Decodes delimited text into a StandardDataObject. decode reads lines until the first one whose
 * leading field parses as a date, keeping the earlier non-empty lines as header rows. readHeader
 * turns those rows into channel names, units and key/value properties. Every later non-empty line
 * then becomes one measurement: a timestamp plus float values. After the first data line, a wrong
 * column count or an unreadable date throws FormatException.
 */
package de.belvirex.adlm.ascii;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DataObject;
import de.belvirex.adlm.connection.DateFormatFactory;
import de.belvirex.adlm.connection.StandardDataObject;
import de.belvirex.adlm.plugin.FormatException;
import de.belvirex.adlm.plugin.PluginDecoder;
import de.belvirex.adlm.xml.XMLNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class CopyOfCsvDecoder extends PluginDecoder {
	
	LinkedList<SimpleDateFormat> llDateFormat = buildDateFormatList();

	/**
	 * Tries tab, then ';', ',' and ':', keeping the first split that yields at least two fields.
	 * The limit -1 keeps trailing empty fields, so "a;b;" gives three fields and the column count
	 * stays stable.
	 */
	private String[] split(String line) {
		String[] arrResult = line.split("\t", -1);
		if (arrResult.length<2) arrResult = line.split(";", -1);
		if (arrResult.length<2) arrResult = line.split(",", -1);
		if (arrResult.length<2) arrResult = line.split(":", -1);		
		return arrResult;
	}
	
	private LinkedList<SimpleDateFormat> buildDateFormatList() {
		LinkedList<SimpleDateFormat> llResult = new LinkedList<SimpleDateFormat>();
		llResult.add(DateFormatFactory.create("dd.MM.yyyy HH:mm:ss"));
		llResult.add(DateFormatFactory.create("dd.MM.yyyy HH:mm"));
		llResult.add(DateFormatFactory.create("yyyy-MM-dd HH:mm:ss"));
		llResult.add(DateFormatFactory.create("yyyy-MM-dd HH:mm"));
		return llResult;
	}
	
	/**
	 * Formats are tried in list order, and the result is the epoch millis of the first that
	 * parses, or -1 if none does. "01.02.2020 10:00" fails the first pattern for lack of seconds
	 * and matches the second.
	 */
	private long parseDate(String strDate) {
		Iterator<SimpleDateFormat> itDateFormat = llDateFormat.iterator();
		Date date = null;
		while (itDateFormat.hasNext() && date==null) {
			date = itDateFormat.next().parse(strDate, new ParsePosition(0));
		}
		return date==null ? -1 : date.getTime();
	}
	
	private StandardDataObject readHeader(LinkedList<String[]> llHeader, int iCols) throws FormatException {
		String[] arrNames = null;
		String[] arrUnits = null;
		String[] names = new String[iCols-1];
		String[] units = new String[iCols-1];
		int[] colTypes = new int[iCols-1];
		int[] colBitSizes = new int[iCols-1];
		int iAllLines = llHeader.size();
		//------------------------------------
		// Spaltenname und Spalteneinheit lesen
		//------------------------------------
		ListIterator<String[]> itHeader = llHeader.listIterator(iAllLines);
		int iVarLines = 0;
		// Walks the header rows from the last one backwards, counting rows with exactly iCols
		// fields. Setting the iterator to null stops the walk at the first row that differs.
		while (itHeader!=null && itHeader.hasPrevious()) {
			if (itHeader.previous().length==iCols)
				iVarLines++;
			else itHeader = null;			
		}
		if (iVarLines<1) throw new FormatException("Channel Names not found in CSV-File");
		// With two columns every metadata line also has two fields, so only the last two header
		// lines are taken as names and units; a single header line holds the names alone.
		if (iVarLines==iAllLines && iCols==2 && iAllLines>2) iVarLines = 2; // Besonderer Fall: Ohne Metadaten
		// The rows above the counted ones are metadata. The first counted row gives the names and
		// the second, if present, the units; any further counted rows are ignored. Example with
		// iCols 3: rows ["Station","X"], ["Time","T","H"], ["","°C","%"] give iVarLines 2 and
		// iMetaLines 1, so the names are T,H and the units °C,%.
		int iMetaLines = iAllLines - iVarLines;
		arrNames = llHeader.get(iMetaLines);
		if (iVarLines>1) arrUnits = llHeader.get(iMetaLines+1);
		// Field 0 is the time column, hence the s+1 offset. Every channel is declared as a 32-bit
		// FLOAT.
		for (int s=0; s<iCols-1; s++) {
			names[s] = arrNames[s+1];
			units[s] = arrUnits==null ? "" : arrUnits[s+1];
			colTypes[s] = DataObject.FLOAT;
			colBitSizes[s] = 32;
		}
		StandardDataObject data = new StandardDataObject(names, units, colTypes, colBitSizes);
		//------------------------------------
		// Metadaten lesen
		//------------------------------------
		for (int s=0; s<iMetaLines; s++) {
			String[] arrMeta = llHeader.get(s);
			// Metadata rows are read in order until the first one without exactly two fields;
			// setting s to iMetaLines ends the loop. A trailing colon is stripped from the key, so
			// "Station:" becomes "Station".
			if (arrMeta.length==2) {
				arrMeta[0] = arrMeta[0].trim();
				arrMeta[1] = arrMeta[1].trim();
				if (arrMeta[0].endsWith(":")) arrMeta[0] = arrMeta[0].substring(0, arrMeta[0].length()-1);
				data.putProperty(arrMeta[0], arrMeta[1]);
			} else s = iMetaLines;
		}
		return data;
	}
	
	@Override
	public DataObject decode(InputStream in, ConnectionInfo conInf) throws FormatException, IOException {
		LinkedList<String[]> llHeader = new LinkedList<String[]>();
		StandardDataObject data = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		long date = -1;
		String strNextLine = null;
		String[] arrSplit = null;
		//------------------------------------
		// Bis zur ersten Datenzeile lesen
		//------------------------------------
		do {
			// Blank lines are skipped. The loop ends at the first dated line, which stays in
			// strNextLine so the data loop can process it as the first measurement.
			strNextLine = reader.readLine();
			if (strNextLine!=null) {
				strNextLine = strNextLine.trim();
				if (strNextLine.length()>0) {
					arrSplit = split(strNextLine);
					date = parseDate(arrSplit[0]);
					if (date==-1) llHeader.add(arrSplit);
				}
			}
		} while (date==-1 && strNextLine!=null);
		// arrSplit now holds the first data row, and its field count fixes iCols for the header
		// and every later row. Reaching the end of input without a dated line throws.
		int iCols = arrSplit==null ? 0 : arrSplit.length;
		if (strNextLine==null || iCols<2) throw new FormatException("no Data found in CSV-File");
		//------------------------------------
		// Kopf verarbeiten
		//------------------------------------		
		data = readHeader(llHeader, iCols);
		
		do {
			arrSplit = split(strNextLine);
			if (arrSplit.length!=iCols) throw new FormatException("Invalid Column Count while parsing CSV-File");
			date = parseDate(arrSplit[0]);
			if (date==-1) throw new FormatException("Invalid Date while parsing CSV-File");
			double values[] = new double[iCols-1];
			for (int s=1; s<iCols; s++) {
				// A decimal comma is turned into a point, so "1,5" becomes 1.5. An empty field is
				// stored as NaN.
				String strValue = arrSplit[s].replace(",",".").trim();
				values[s-1] = strValue.length()>0 ? Double.parseDouble(strValue) : Double.NaN;
			}
			data.addMeasurement(date, values);
			//------------------------------------
			// Naechste Zeile lesen
			//------------------------------------
			do {				
				// Blank lines between data rows are skipped. Once the stream ends, strNextLine is
				// null and both loops stop.
				strNextLine = reader.readLine();
				if (strNextLine!=null) strNextLine = strNextLine.trim();
			} while (strNextLine!=null && strNextLine.length()==0);
		} while (strNextLine!=null);
		
		return data;
	}

	@Override
	public void notifyTransferFinished(boolean success) {
	}

	@Override
	public String getName() {
		// The same name is written into the default node built by createDefaultNode.
		return "csv_decoder";
	}

	@Override
	public XMLNode createDefaultNode() {
		XMLNode xDefault = new XMLNode("decoder");
		XMLNode xName = new XMLNode("name", getName());
		xDefault.addNode(xName);
		return xDefault;
	}

	@Override
	public String getLabelKey(String strTagName) {
		return null;
	}

	@Override
	public String getFieldType(String strTagName) {
		return null;
	}
	
	public CopyOfCsvDecoder() {		
	}

	public CopyOfCsvDecoder(XMLNode xPluginNode) {
		xPluginNode.update(createDefaultNode());
		this.xPluginNode = xPluginNode;
	}
}
