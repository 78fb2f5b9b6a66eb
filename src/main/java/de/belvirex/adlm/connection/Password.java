/*
 * Hashes a password with SHA-1 or MD5 and returns the digest as lowercase hex. Both methods trim
 * the input first, so " pw " and "pw" give the same hash.
 */
package de.belvirex.adlm.connection;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Methods to hash passwords (SHA-1, MD5) as hex strings.
 */

public class Password {
	
	private static String hex(byte data[]) {
		
		StringBuilder sb = new StringBuilder();
		for (byte b: data) {
			// Each byte gives two hex digits, high nibble first; for example, byte 0xA5 gives
			// "a5". The masks keep negative bytes from sign-extending.
			sb.append( Character.forDigit((b & 0xf0) >> 4, 16) );
			sb.append( Character.forDigit(b & 0xf, 16) );
		}
		return sb.toString();
	}
	
	/**
	 * get sha 1 hash
	 */
	
	public static String sha1(String strPassword) throws NoSuchAlgorithmException {
	  	MessageDigest md = MessageDigest.getInstance("SHA-1");
	  	// getBytes uses the platform default charset, so the hash of non-ASCII input can differ
	  	// between platforms.
	  	return hex(md.digest(strPassword.trim().getBytes()));
	}

	public static String md5(String strPassword) throws NoSuchAlgorithmException {
	  	MessageDigest md = MessageDigest.getInstance("MD5");
	  	return hex(md.digest(strPassword.trim().getBytes()));
	}	
	
}
