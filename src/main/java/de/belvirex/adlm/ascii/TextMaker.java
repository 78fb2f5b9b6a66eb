/*
 * Renders a DataObject as separated text in three parts: one line per property, a two-line column
 * header, and one line per row. The header holds column names after "Datum" and units after
 * "Zeit". Each row starts with the row's date and time. The header and the body drop the same
 * columns, those with no values unless writeAllCols is set, so they line up only when both are
 * called with the same flag.
 */
package de.belvirex.adlm.ascii;

import de.belvirex.adlm.connection.DataObject;
import de.belvirex.adlm.connection.DateFormatFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TextMaker {

	private static final int MIN_VALUE_COUNT = 1;

    public static String getPropHeader(DataObject data, String seperator) { 
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        String[] props = data.getPropertyNames();
	    // Each property goes on its own line as name, separator and value, ended by println's line
	    // separator.
	    for (int s=0; s<props.length; s++) out.println(props[s] +seperator +data.getProperty(props[s]));
	    return sw.toString();
    }

    public static String getBodyHeader(DataObject data, String seperator, boolean writeAllCols) { 
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        out.write("Datum");
        for (int s=0; s<data.getColAmount(); s++) {
        	// A column is kept when writeAllCols is true or it holds at least MIN_VALUE_COUNT
        	// values. getBody applies the same test to keep cells under their headers.
        	if (writeAllCols || data.getValueCount(s) >= MIN_VALUE_COUNT) {
        		out.write(seperator);
        		out.write(data.getColName(s));
        	}
        }
        out.println();
        out.write("Zeit");
        for (int s=0; s<data.getColAmount(); s++) {
        	if (writeAllCols || data.getValueCount(s) >= MIN_VALUE_COUNT) {
        		out.write(seperator);
        		out.write(data.getUnit(s));
        	}
        }
        out.println();
	    return sw.toString();
    }

    public static String getBody(DataObject data, String seperator, String decimal_point, String strEmptyValue, boolean writeAllCols) { 
	    StringBuilder sb = new StringBuilder();
	    SimpleDateFormat sdf = DateFormatFactory.create("dd.MM.yyyy HH:mm:ss");
        if (strEmptyValue == null) strEmptyValue = "";
	    for (int row=0; row<data.getRowAmount(); row++) {
	        // new Date treats the row time as milliseconds since the epoch.
	        sb.append(sdf.format(new Date(data.getTime(row))));
	        for (int s=0; s<data.getColAmount(); s++) {
	            if (writeAllCols || data.getValueCount(s) >= MIN_VALUE_COUNT) {
		        	sb.append(seperator);
		            String strValue = data.getValueStr(s, row);
		            // Null or empty cells become strEmptyValue, which is an empty string when null
		            // was passed. Every dot in a value is replaced, so "3.5" with decimal_point
		            // "," becomes "3,5".
		            if (strValue == null || strValue.length() == 0) strValue = strEmptyValue;
		            else strValue = strValue.replace(".", decimal_point);
		        	sb.append(strValue);
	            }
	        }
	        sb.append(System.getProperty("line.separator"));
	    }
	    return sb.toString();
    }
}
