/*
 * Decodes a delimited text file into a StandardDataObject, using either a plain column layout or a
 * sensor-per-row layout chosen by a first header line of type and lfe. decode collects header rows
 * into llHeader, first from a csv.hdr file beside the input file and then from stream lines up to
 * the first line whose leading column parses as a date; that line is the first data row.
 * prepareDataObject builds the channel layout from the header and sets iCsvType, which picks the
 * reader that consumes the rest of the stream. The date formats matched on the first dated row are
 * kept in sdfFirstCol and sdfSecondCol and reused for all later rows.
 */
package de.belvirex.adlm.ascii;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DataObject;
import de.belvirex.adlm.connection.DateFormatFactory;
import de.belvirex.adlm.connection.Report;
import de.belvirex.adlm.connection.StandardDataObject;
import de.belvirex.adlm.plugin.FormatException;
import de.belvirex.adlm.plugin.PluginDecoder;
import de.belvirex.adlm.xml.XMLNode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.TreeMap;

/**
 * Der CsvDecoder ist ein Konkretes Plugin, welches den PluginDecoder erweitert und den Inputstream 
 * von textbasierten Datenquellen decodiert.
 */
public class CsvDecoder extends PluginDecoder {
	private boolean DEBUG = false;
	/**
	 * Candidate timestamp formats, tried in list order by matchDateFormats.
	 */
	private LinkedList<SimpleDateFormat> llDateFormat = buildDateFormatList();
	/**
	 * Header rows in reading order, csv.hdr lines before stream lines; prepareDataObject derives
	 * channels and metadata from it.
	 */
	private LinkedList<String[]> llHeader = new LinkedList<String[]>();
	/**
	 * Layout chosen by prepareDataObject, TYPE_DEFAULT or TYPE_LFE, which decode uses to pick the
	 * reader.
	 */
	private int iCsvType = 0;
	/**
	 * Sensors keyed by lowercased, trimmed ID; filled only for the LFE layout.
	 */
	private TreeMap<String,LFESensor> tmLFESensors = null;

	/**
	 * File name looked up in the directory of the input file to supply extra header lines.
	 */
	public static final String HEADER_FILE = "csv.hdr";
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_LFE = 1;

	/**
	 * Order matters: headers must be collected and the date formats fixed by readHeaderFromStream
	 * before prepareDataObject counts time columns through getTimeColAmount. A stream with no
	 * dated line, or whose first data row splits into fewer than two fields, fails with
	 * FormatException.
	 */
	@Override
	public DataObject decode(InputStream is, ConnectionInfo conInf) throws FormatException, IOException {
		//Lesen
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		readHeaderFromFile(conInf);

		String strFirstDataSet = readHeaderFromStream(reader);

		String[] arrSplit = strFirstDataSet == null ? null : split(strFirstDataSet);
		int iCols = arrSplit == null ? 0 : arrSplit.length;

		if (strFirstDataSet == null || iCols < 2) throw new FormatException("no Data found in CSV-File");

		StandardDataObject data = prepareDataObject(llHeader, iCols);

		switch (iCsvType) {
			case TYPE_DEFAULT:readDefaultStream(data, reader, strFirstDataSet); break;
			case TYPE_LFE    :readLFEStream(data, reader, strFirstDataSet); break;
		}
		return data;
	}
	/**
	 * Allocates two slots per sensor (status at 2*i, value at 2*i+1), all NaN, so a sensor with no
	 * row at a given time stays empty; 3 sensors give 6 NaNs.
	 */
	private double[] createArray(int iSize) {
		double[] result = new double[iSize*2];
		for (int s=0;s<iSize*2;s++) result[s] = Double.NaN;
		return result;
	}
	/**
	 * True if at least one slot was filled; readLFEStream uses it to skip timestamps where only
	 * unknown sensors reported. A null array counts as empty.
	 */
	private boolean containsValues(double[] arr) {
		if (arr == null) return false;
		for (double v:arr) if (!Double.isNaN(v)) return true;
		return false;
	}
	/**
	 * Formats the array for the DEBUG trace, e.g. [NaN, 1.0].
	 */
	private String getArrayString(double[] arr) {
		if (arr == null) return "null";
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (double v:arr) {
			if (sb.length()>1) sb.append(", ");
			sb.append(Double.toString(v));
		}
		sb.append("]");
		return sb.toString();
	}
	/**
	 * Each row carries date, time, sensor ID in column 2 and raw fields in columns 3 and 4;
	 * consecutive rows with the same timestamp merge into one measurement. With sensors a (index
	 * 0) and b (index 1), rows t1/a, t1/b, t2/a give [ubA, valA, ubB, valB] at t1, flushed when
	 * the t2 row arrives, then [ubA, valA, NaN, NaN] at t2 after the loop.
	 */
	private void readLFEStream(StandardDataObject data, BufferedReader reader, String strFirstDataSet) throws FormatException, IOException {
		// This layout needs separate date and time columns, so both sdfFirstCol and sdfSecondCol
		// must have matched.
		if (getTimeColAmount() < 2) throw new FormatException("Invalid Date Format while parsing CSV-File");
		long lLastTime = -1;
		String[] arrSplit = null;
		String strNextLine = strFirstDataSet;
		int iSensors = tmLFESensors.size();
		double[] values = createArray(iSensors);
		int iUnknownSensorCount = 0;
		do {
	        arrSplit = split(strNextLine);
			if (!LFESensor.isComplete(arrSplit,5)) throw new FormatException("all data-sets must contain 5 values in LFE-CSV-File");
			long lTime = parseDate(arrSplit);
			// A change of timestamp closes the previous group; lLastTime of -1 marks that no row
			// has been read yet.
			if (lLastTime > -1 && lLastTime != lTime) {
				if (DEBUG) System.out.println("CsvDecoder add "+DateFormatFactory.format(lLastTime)+" "+getArrayString(values));
				if (containsValues(values)) data.addMeasurement(lLastTime, values);
				values = createArray(iSensors);
			}
			lLastTime = lTime;
			// IDs are compared lowercased and trimmed, the same form under which
			// prepareLFEDataObject stored the sensors.
			String strSensorID = arrSplit[2].toLowerCase().trim();
			LFESensor sensor = tmLFESensors.get(strSensorID);
			if (sensor != null) {
				int iIndex = sensor.getChannelIndex();
				values[2*iIndex]=sensor.getUbState(arrSplit[3]);
				values[2*iIndex + 1]=sensor.getValue(arrSplit[3],arrSplit[4]);
			}
			else iUnknownSensorCount++;
			// Blank lines and lines ending with timeout are skipped without closing the current
			// group.
			do {
				strNextLine = reader.readLine();
				if (strNextLine != null) strNextLine = strNextLine.trim();
			} while (strNextLine != null && (strNextLine.length() == 0 || strNextLine.endsWith("timeout")));
		} while (strNextLine != null);
		// The last group has no following timestamp to trigger its flush, so it is added here.
		if (DEBUG) System.out.println("CsvDecoder add "+DateFormatFactory.format(lLastTime)+" "+getArrayString(values));
		if (containsValues(values)) data.addMeasurement(lLastTime, values);
		// Rows with unknown IDs are dropped above; their total is reported once, substituted for
		// $n in the translated text.
		if (iUnknownSensorCount>0) {
			String strReport = AdlmDictionary.translate("report_csv_contains_unknown_sensors");
			strReport = strReport.replace("$n", Integer.toString(iUnknownSensorCount));
			Report.add(strReport, Report.REPORT_TYPE_IMPORTANT);
			if (DEBUG) System.out.println("CsvDecoder:\n"+data);
		}
    }
	/**
	 * Each row must have the width of the first data row; the leading getTimeColAmount columns
	 * form the timestamp and the rest become one measurement. A non-numeric value throws
	 * NumberFormatException from Double.parseDouble.
	 */
	private void readDefaultStream(StandardDataObject data, BufferedReader reader, String strFirstDataSet) throws FormatException, IOException {
		String[] arrSplit;
		String strNextLine = strFirstDataSet;
		arrSplit = split(strNextLine);
		int iTimeCols = getTimeColAmount();
		int iDataCols = arrSplit.length - iTimeCols;		
		do {
			arrSplit = split(strNextLine);
			if (arrSplit.length != iTimeCols + iDataCols) throw new FormatException("Invalid Column Count while parsing CSV-File");
			long lTime = parseDate(arrSplit);
			if (lTime == -1) throw new FormatException("Invalid Date while parsing CSV-File");
			double[] values = new double[iDataCols];
			for (int s=0; s<iDataCols; s++) {
						// A decimal comma becomes a point, e.g. 1,5 becomes 1.5; a field can only
						// contain a comma when the row was split on tab, semicolon or colon.
						String strValue = arrSplit[s + iTimeCols].replace(",", ".").trim();
						values[s] = strValue.length() > 0 ? Double.parseDouble(strValue) : Double.NaN; //Leere Werte automatisch als NaN interpretieren
			}
			data.addMeasurement(lTime, values);
			// Blank lines are skipped; end of stream ends the outer loop.
			do {
				strNextLine = reader.readLine();
				if (strNextLine != null) strNextLine = strNextLine.trim();
			} while (strNextLine != null && strNextLine.length() == 0);
		} while (strNextLine != null);
    }
	/**
	 * Lines of csv.hdr are split like data lines and appended to llHeader ahead of the stream's
	 * header lines. A missing file is not an error; the decoder then relies on the stream's own
	 * header.
	 */
	private void readHeaderFromFile(ConnectionInfo conInf) throws IOException {
		//Headerfile
		String[] arrPath = conInf.getProp("filepath_in").split("\\"+File.separator, -1);
		arrPath[arrPath.length - 1] = HEADER_FILE;
		StringBuilder sb = new StringBuilder();
		for (String str : arrPath) {
			if (sb.length() > 0) sb.append(File.separator);
			sb.append(str);
		}

		try {
				File fHeader = new File(sb.toString());
				InputStream stream = new BufferedInputStream(new FileInputStream(fHeader));
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				
				if (DEBUG) System.out.println("CsvDecoder: "+HEADER_FILE+" found");
	
				try {
					String strNextLine = reader.readLine();
					while (strNextLine != null) {
						llHeader.add(split(strNextLine));
						strNextLine = reader.readLine();
					}
				} finally {
					reader.close();
				}
			} catch (FileNotFoundException ignore) {
				if (DEBUG) System.out.println("CsvDecoder: "+HEADER_FILE+" not found");
		}
	}
	/**
	 * Reads lines until one yields a timestamp and returns it trimmed, or null if the stream ends
	 * first; blank lines are skipped and every other undated line is appended to llHeader. The
	 * first dated line also fixes the date formats through parseDate.
	 */
	private String readHeaderFromStream(BufferedReader reader) throws IOException {
		long date = -1;
		String strNextLine = null;
		do {
			strNextLine = reader.readLine();
			if (strNextLine != null) {
				strNextLine = strNextLine.trim();
				if (strNextLine.length() > 0) {
					String[] arrSplit = split(strNextLine);
					date = parseDate(arrSplit);
					if (date == -1) {
						llHeader.add(arrSplit);
					}
				}
			}
		} while (date==-1 && strNextLine != null);
		return strNextLine;
		
	}
	/**
	 * Splits on the first delimiter that yields at least two fields, trying tab, semicolon, comma
	 * and colon in that order, so a semicolon file keeps decimal commas inside fields: 1,5;2,5
	 * gives the fields 1,5 and 2,5. Limit -1 keeps trailing empty fields so row widths stay
	 * comparable; with none of the four the whole line is one field.
	 */
	private String[] split(String str) {
		String[] arrResult = str.split("\t", -1);
		if (arrResult.length < 2) arrResult = str.split(";", -1);
		if (arrResult.length < 2) arrResult = str.split(",", -1);
		if (arrResult.length < 2) arrResult = str.split(":", -1);
		return arrResult;
	}
	/**
	 * Order matters: parsing with a ParsePosition accepts a matching prefix, so date-time patterns
	 * come before date-only and time-only ones; otherwise 01.02.2020 10:00 would match dd.MM.yyyy
	 * and lose its time.
	 */
	private LinkedList<SimpleDateFormat> buildDateFormatList() {
		LinkedList<SimpleDateFormat> llResult = new LinkedList<SimpleDateFormat>();
		llResult.add(DateFormatFactory.createUTC("dd.MM.yyyy HH:mm:ss"));
		llResult.add(DateFormatFactory.createUTC("dd.MM.yyyy HH:mm"));
		llResult.add(DateFormatFactory.createUTC("yyyy-MM-dd HH:mm:ss"));
		llResult.add(DateFormatFactory.createUTC("yyyy-MM-dd HH:mm"));
		llResult.add(DateFormatFactory.createUTC("yyyy/MM/dd HH:mm:ss"));
		llResult.add(DateFormatFactory.createUTC("yyyy/MM/dd HH:mm"));
		llResult.add(DateFormatFactory.createUTC("dd.MM.yyyy"));
		llResult.add(DateFormatFactory.createUTC("yyyy-MM-dd"));
		llResult.add(DateFormatFactory.createUTC("yyyy/MM/dd"));
		llResult.add(DateFormatFactory.createUTC("HH:mm:ss"));
		llResult.add(DateFormatFactory.createUTC("HH:mm"));
		return llResult;
	}
	/**
	 * Fixed by the first successful matchDateFormats call and kept for the lifetime of the
	 * instance; sdfSecondCol stays null when no format matched column 1.
	 */
	private SimpleDateFormat sdfFirstCol = null;
	private SimpleDateFormat sdfSecondCol = null;
	/**
	 * Returns the row's timestamp from column 0, plus the parsed value of column 1 when
	 * sdfSecondCol is set, or -1 when either part fails to parse; only the leading part of each
	 * field needs to match.
	 */
	private long parseDate(String[] arrDate) {
		long lTime = -1;

		// Formats are matched only while none is fixed, so undated header lines keep retrying and
		// the first dated row decides.
		if (sdfFirstCol == null) matchDateFormats(arrDate);

		if (sdfFirstCol != null) {
			Date dTime = sdfFirstCol.parse(arrDate[0],new ParsePosition(0)); 
			if (dTime != null) {
				lTime = dTime.getTime();
				if (sdfSecondCol != null) {
					dTime = sdfSecondCol.parse(arrDate[1],new ParsePosition(0));
					if (dTime != null) lTime+= dTime.getTime();
					else lTime = -1;
				}
			}
		}

		if (lTime > -1) lTime = lTime - DateFormatFactory.getRawOffset();

		return lTime;
	}
	/**
	 * Number of leading columns consumed by the timestamp, which the readers and
	 * prepareDefaultDataObject exclude from the channels.
	 */
	private int getTimeColAmount() {
		return sdfFirstCol == null ? 0 : sdfSecondCol == null ? 1 : 2;
	}
	/**
	 * Tries each format in list order on column 0 and keeps the first that parses; if one does and
	 * a second column exists, column 1 is searched the same way. A failed search is reset to null,
	 * since the loop leaves the last tried format assigned.
	 */
	private void matchDateFormats(String[] arrDate) {
		Iterator<SimpleDateFormat> itDateFormat = llDateFormat.iterator();
		Date dTime = null;
		while (itDateFormat.hasNext() && dTime == null) {
			dTime = (sdfFirstCol = itDateFormat.next()).parse(arrDate[0],new ParsePosition(0));
		}
		if (dTime == null) sdfFirstCol = null;
		else if (arrDate.length > 1) {
			itDateFormat = llDateFormat.iterator();
			dTime = null;
			while (itDateFormat.hasNext() && dTime == null) {
				dTime = (sdfSecondCol = itDateFormat.next()).parse(arrDate[1],new ParsePosition(0));
			}
			if (dTime == null) sdfSecondCol = null;
		}
		else sdfSecondCol = null;
	}
	/**
	 * The LFE layout is chosen only when the first header line starts with type and lfe, compared
	 * lowercased and trimmed; any other header gives the default layout.
	 */
	private StandardDataObject prepareDataObject(LinkedList<String[]> llHeader, int iCols) throws FormatException {
		String[] arrType = llHeader.size()>0?llHeader.getFirst():null;
		String strType = null;
		if (LFESensor.isComplete(arrType,2) && "type".equals(arrType[0].toLowerCase().trim())) strType = arrType[1].toLowerCase().trim();
		if ("lfe".equals(strType)) {
			iCsvType = TYPE_LFE;
			return prepareLFEDataObject(llHeader);
		}
		else {
			iCsvType = TYPE_DEFAULT;
			return prepareDefaultDataObject(llHeader, iCols);			
		}
	}
	/**
	 * Header lines are scanned from the end: the trailing run whose width equals iCols holds the
	 * channel names (first line of the run) and, with two or more lines, the units (second line);
	 * earlier lines are metadata. With iCols 3 and lines Device;X / Time;T1;T2 / ;°C;°C the run
	 * has 2 lines, giving names T1, T2, units °C and property Device=X; time columns are dropped.
	 */
	private StandardDataObject prepareDefaultDataObject(LinkedList<String[]> llHeader, int iCols) throws FormatException {
		int iTimeCols = getTimeColAmount();
		String[] names = new String[iCols - iTimeCols];
		String[] units = new String[iCols - iTimeCols];
		int[] colTypes = new int[iCols - iTimeCols];
		int[] colBitSizes = new int[iCols - iTimeCols];

		int iAllLines = llHeader.size();
		ListIterator<String[]> itHeader = llHeader.listIterator(iAllLines);
		int iVarLines = 0;
		while (itHeader != null && itHeader.hasPrevious()) {
			if (itHeader.previous().length == iCols) iVarLines++;
			else itHeader = null;
		}
		if (iVarLines < 1) throw new FormatException("Channel Names not found in CSV-File");
		// With two columns every key/value metadata line also matches the width, so only the last
		// two lines are taken as names and units; a single header line holds the names alone.
		if (iVarLines==iAllLines && iCols==2 && iAllLines > 2) iVarLines = 2;

		int iMetaLines = iAllLines - iVarLines;

		String[] arrNames = llHeader.get(iMetaLines);
		String[] arrUnits = null;
		if (iVarLines > 1) arrUnits = llHeader.get(iMetaLines + 1);
		
		for (int s=0;s<iCols - iTimeCols;s++) {
			names[s]=arrNames[s + iTimeCols];
			units[s]=(arrUnits == null?"":arrUnits[s + iTimeCols]);
			colTypes[s]=DataObject.FLOAT;
			colBitSizes[s]=32;
		}

		StandardDataObject data = new StandardDataObject(names, units, colTypes, colBitSizes);

		// Metadata is read from the top while lines have exactly two fields; the first line of
		// another width ends the scan. A trailing colon on the key is dropped, so Device: becomes
		// Device.
		for (int s=0;s<iMetaLines;s++) {
			String[] arrMeta = llHeader.get(s);
			if (arrMeta.length == 2) {
				arrMeta[0] = arrMeta[0].trim();
				arrMeta[1] = arrMeta[1].trim();
				if (arrMeta[0].endsWith(":")) arrMeta[0] = arrMeta[0].substring(0,arrMeta[0].length()-1);
				data.putProperty(arrMeta[0],arrMeta[1]);
			}
			else s=iMetaLines;
		}
		return data;
	}
	/**
	 * Every header line that LFESensor accepts as valid defines a sensor keyed by its lowercased,
	 * trimmed first field; a repeated ID keeps the later line. Each sensor gets two channels, a
	 * unitless status channel followed by its value channel.
	 */
	private StandardDataObject prepareLFEDataObject(LinkedList<String[]> llHeader) {
		tmLFESensors = new TreeMap<>();
		for (String[] arr:llHeader) {
			LFESensor sensor = new LFESensor(arr);
			if (sensor.isValid()) tmLFESensors.put(arr[0].toLowerCase().trim(), sensor);
		}
		int iSensors = tmLFESensors.size();
		String[] names = new String[iSensors*2];
		String[] units = new String[iSensors*2];
		int[] colTypes = new int[iSensors*2];
		int[] colBitSizes = new int[iSensors*2];
		int iIndex = 0;
		// TreeMap iterates in sorted ID order, so channel indices follow the sorted IDs rather
		// than header order; readLFEStream writes its slots by this index.
		for (String strID:tmLFESensors.keySet()) {
			LFESensor sensor = tmLFESensors.get(strID);
			names[2*iIndex] = sensor.getChannelNameUb();
			units[2*iIndex] = "";
			colTypes[2*iIndex] = DataObject.FLOAT;
			colBitSizes[2*iIndex]= 32;
			names[2*iIndex + 1] = sensor.getChannelName();
			units[2*iIndex + 1] = sensor.getUnit();
			colTypes[2*iIndex + 1] = DataObject.FLOAT;
			colBitSizes[2*iIndex + 1] = 32;
			sensor.setChannelIndex(iIndex++);
		}
		return new StandardDataObject(names, units, colTypes, colBitSizes);
	}

	
	/**Meldet dem Plugin das Ergebnis der Transferphase. */
	@Override
	public void notifyTransferFinished(boolean success) {
		//Einfache Decoder werden dieses Event ignorieren.
	}
	
	// Plugin Methoden
	@Override
	public String getName(){return "csv_decoder";}
	/**
	 * The default node holds only the name, as the decoder reads no further settings.
	 */
	@Override
	public XMLNode createDefaultNode() {
		XMLNode xDefault = new XMLNode("decoder");
		XMLNode xName = new XMLNode("name", getName());
		xDefault.addNode(xName);
		return xDefault;
	}
	@Override
	public String getLabelKey(String strTagName) {
		//Keine weiteren Parameter
		return null;
	}
	@Override
	public String getFieldType(String strTagName) {
		//Keine weiteren Parameter
		return null;
	}
	
	/**Standardkonstruktor. */
	public CsvDecoder() {
		super();
	}
	
	/**Konstruktor mit frei wählbarem Plugin-XML-Knoten. */
	public CsvDecoder(XMLNode xPluginNode) {
		super();
		xPluginNode.update(createDefaultNode());
		this.xPluginNode = xPluginNode;
	}
}
