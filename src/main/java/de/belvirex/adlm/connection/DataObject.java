/*
 * Interface for tabular data: columns with a name, type code, unit and bit size, and rows that
 * each carry a timestamp. It also carries string properties and a from/to range. Conversion reads
 * from it after a database read: fillConnectionInfo copies details into the ConnectionInfo,
 * getRowAmount decides whether anything is written, and getTime of the last row sets the next
 * start time.
 */
package de.belvirex.adlm.connection;

/**
 * <b>kode:</b> Vererbungsobjekt für alle Klassen, die Daten erzeugen oder halten.
 */
public interface DataObject {
	
	public static final int INT = 0;
	
	public static final int BOOL = 1;
	
	public static final int FLOAT = 2;
	
    public static final int BITSET = 3;
    
    public static final int UINT = 4;

	public int getColAmount();
	
	public int getRowAmount();
	
	public String getColName(int col);
	
    public int getColIndex(String colName);
    
	public double getValue(int col, int row);
    
	public String getValueStr(int col, int row);
	
	public int getValueCount(int col);
    
	public int getType(int col);
    
	public int getBitSize(int col);
	
	public long getTime(int row);
    
	public String getUnit(int col);
	
    public String getProperty(String strKey);
    
    public String[] getPropertyNames();
    
    public void setInterval(long lFrom, long lTo);

	public long getTransferSizeMax();
	
	public long getTransferSize();
	
	public void fillConnectionInfo(ConnectionInfo conInf);
	
	public long getFromRange();
	
	public void setFromRange(long lFrom);
	
	public long getToRange();
	
	public void setToRange(long lTo);
}
