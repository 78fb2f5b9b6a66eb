/*
 * Orders listing names with null first, then names ending in "/" before all other names, each
 * group in natural String order.
 */
package de.belvirex.adlm.http;

import java.util.Comparator;

public class HttpComparator implements Comparator<String> {

	public int compare (String file1, String file2) {

		//nulls are sorted to the top
		if (file1 == null) return (file2 == null) ? 0 : -1;
		if (file2 == null) return 1;

		//directories
		boolean d1 = file1.endsWith("/");
		boolean d2 = file2.endsWith("/");
		if (d1 && !d2) return -1;
		if (!d1 && d2) return 1;

		return file1.compareTo(file2);
	}
}
