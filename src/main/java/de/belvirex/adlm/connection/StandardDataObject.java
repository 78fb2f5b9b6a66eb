package de.belvirex.adlm.connection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class StandardDataObject implements DataObject {

	private final static boolean DEBUG = false;
	
	
	String names[];
	String units[];
	int colTypes[];
	int colBitSizes[];
	int cols;
	
	List<Measurement> mes = new ArrayList<Measurement>();
	HashMap<String,String> props = new HashMap<String,String>();
		
	public StandardDataObject(String[] colNames, String[] colUnits, int[] colTypes, int[] colBitSizes) {
		
		/* prepare new standard data object: */
		this.cols = colNames.length;
		this.names = colNames;
		this.units = colUnits;
		this.colTypes = colTypes;
		this.colBitSizes = colBitSizes;
		arrValueCount = new int[cols];
		for (int s=0; s<cols; s++) arrValueCount[s] = 0;
	}
	
	/**
	 * This method puts additional properties into HashMap:
	 */
	
	public void putProperty(String name, String value) {
		props.put(name, value);
	}
	
	/**
	 * This method gets additional properties from the HashMap:
	 */
	
	public String getProperty(String name) {
		return (props.get(name));
	}
	
	public String[] getPropertyNames() {
		return (props.keySet().toArray(new String[0]));
	}	
	
	
	/* add new measurement: */
	
	/*
	 * This method adds a new measurement into a free slot.
	 * This slot is found by binary search.
	 */
	
	
	public void addMeasurement(long time, double[] values) {
		
		int index = mes.size();	/* start at the end of the list */
		
		int size = mes.size();
		int dir = 0;
		
		do {
			
			size /= 2;
			if (size < 1) size = 1;
			dir = 0;
			
			if (index < mes.size() && mes.get(index).getTime() < time) dir = 1;
			else if (index > 0 && mes.get(index-1).getTime() > time) dir = -1;
			
			if (dir != 0) index += (size*dir);
			
		} while (dir != 0);
		
		mes.add(index, new Measurement(time, values));
		
		/* count values: */
		
		for (int s=0; s<cols; s++) {
			if (!Double.isNaN(values[s])) arrValueCount[s]++;
		}
		
	}
	
	/* precalculated number of valid values for column (not NaN): */
	
	int[] arrValueCount;
	
	public int getValueCount(int col) { return arrValueCount[col]; }
	
	/* getter (self explaining): */
	
	public int getColAmount() { return cols; }
	
	public int getRowAmount() { return mes.size(); }
	
	public String getColName(int col) { return names[col];	}
	
	public int getColIndex(String name) {
		
		if (name != null) {
			
			for (int s=0; s<names.length; s++) if (name.equals(names[s])) return s;
			
		}
		
		return -1;
	}
	
	public double getValue(int col, int row) { return mes.get(row).getValue(col); }
	
	/*
	 * Returns the value as string, or null if there is no value (NaN):
	 */
	
	public String getValueStr(int col, int row) { 
		
		double value = mes.get(row).getValue(col);
		return Double.isNaN(value) ? null : Double.toString(value); 
		
	}	
	public int getType(int col) { return colTypes[col]; }
	
	public int getBitSize(int col) { return colBitSizes[col]; }
	private int iLastRowRead = -1;	/* to count read rows */
	public long getTime(int row) {
		iLastRowRead = row;
		return mes.get(row).getTime();
	}
	
	public String getUnit(int col) { return units[col]; } 
	
	/*
	 * This measurement includes the value and the time:
	 */
	
	class Measurement {
		
		long time; /* millseconds as long */
		double[] values;
		
		Measurement(long time, double[] values) {
			this.time = time;
			this.values = values;
		}
		
		long getTime()       { return time; 		 }
		
		double getValue(int n) { return values[n];	 }
		
	}
	
	private long startTime = 0;
	private long endTime = 0;
	
	public void setInterval(long startTime, long endTime) { 
		
		this.startTime = startTime;
		this.endTime = endTime;

	}
	
	/* maximum transfer size: */
	
	public long getTransferSizeMax() { return 2000; }
	
	public long getTransferSize() {
		
		/* row amount: */
		
		int rows = getRowAmount();
		
		/* last passed row: */
		
		if (iLastRowRead < 0) {
			
			/* if there are no rows in data object: */
			
			if (rows == 0) return 0;
			
			long lLastTime = mes.get(rows-1).getTime();
			
			/* transfer size is now {0, 1000} */
			
			return (1000*(lLastTime-startTime) / (endTime-startTime));
			
		}
		
		/* transfer size is now {1000, 2000} */
		
		return (1000 + (1000*iLastRowRead) / rows);
		
	}
	
	/**
	 * <descr> fills the connection info with the number of records and the first and last record time </descr>
	 */
	
	public void fillConnectionInfo(ConnectionInfo conInf) {
		
		int iRowAmount    = getRowAmount();
		conInf.setProp("number_records",iRowAmount);
		
		if (iRowAmount > 0) {
		
			conInf.setProp("first_record",getTime(0));
			conInf.setProp("last_record",getTime(iRowAmount-1));
		
		}
        
	}

	/**
	 * <return> list with positions of gaps </return>
	 */
	
	public LinkedList<Integer> findGaps() {
		
		LinkedList<Integer> result = new LinkedList<Integer>();
		
		int iRows = getRowAmount();
		long thisTime = 0;
		long nextTime = 0;
		
		long lSampleRate = Math.round(Double.parseDouble(getProperty("dActTimeToSecondFactor")) * 1000);
		
		if (iRows > 0) nextTime = getTime(0);
		
		for (int i=0; i<iRows-1; i++) {
			
			/* At least two records are needed: */
			
			thisTime = nextTime;
			nextTime = getTime(i+1);
			
			if (nextTime - thisTime > lSampleRate) result.add(new Integer(i));
			
		}
		
		return result;
		
	}
	
	/* toString: */
	
	public String toString() {
		
		StringBuilder result = new StringBuilder();
		
		/* header starts with the date-time-pattern: */
		
		String strTimeFormat = "dd.MM.yyyy HH:mm:ss";
		result.append(strTimeFormat);
		
		/* add up to 6 column names: */
		
		int iCols = getColAmount();
		iCols = iCols<6? iCols: 6;
		
		int iRows = getRowAmount();
		
		for (int c=0; c<iCols; c++) {
			
			String strColName = getColName(c);
			if (strColName.length() > 4) strColName = strColName.substring(0,4);
			while (strColName.length() < 4) strColName = " "+strColName;
			result.append(" "+strColName);
			
			String strUnit = getUnit(c);
			if (strUnit.length() > 2) strUnit = strUnit.substring(0,2);
			while (strUnit.length() < 2) strUnit = " "+strUnit;
			result.append("["+strUnit+"]");
			
		}
		
		/* add dots, if there are more than 6 columns: */
		
		if (getColAmount() > iCols) result.append(" ...");
		
		result.append("\n-------------------------------------------------------------------------\n");
		
		/* break, if no data exists: */
		
		if (iRows < 1) {
			
			result.append(" no data ...\n");
			return result.toString();
			
		}
		
		/* date and times, values of first row: */
		
		SimpleDateFormat sdf = DateFormatFactory.create("dd.MM.yyyy HH:mm:ss");
		result.append(sdf.format(getTime(0)));
		
		for (int c=0; c<iCols; c++) {
			
			String strValue = ""+getValue(c,0);
			if (strValue.length() > 8) strValue = strValue.substring(0,8);
			while (strValue.length() < 8) strValue = " "+strValue;
			result.append(" "+strValue);
			
		}
		
		result.append("\n");
		
		/* no additional data sets: */
		
		if (iRows <= 1) return result.toString();
		
		/* add dots, if there is more than one data set: */
		
		if (iRows > 1) result.append(" :  :  :   ("+iRows+" datasets)   :  :  :\n");
		
		/* date and times, values of last table entry: */
		
		result.append(sdf.format(getTime(iRows-1)));
		
		for (int c=0; c<iCols; c++) {
			
			String strValue = ""+getValue(c,iRows-1);
			if (strValue.length() > 8) strValue = strValue.substring(0,8);
			while (strValue.length() < 8) strValue = " "+strValue;
			result.append(" "+strValue);
			
		}
		
		result.append("\n");
		
		/* that's all ... */
		
		return result.toString();
		
	}

	long fromRange;
	long toRange;

	
	public long getFromRange() {
		return fromRange;
	}
	
	public void setFromRange(long fromRange) {
		this.fromRange = fromRange;
	}
	
	public long getToRange() {
		return toRange;
	}
	
	public void setToRange(long toRange) {
		this.toRange = toRange;
	}
	

}
