/*
 * Reversibly scrambles a base-36 string by XOR with a 96-bit pseudo-random mask seeded from a text
 * key. Applying xor twice with the same key restores the input in lowercase, without leading
 * zeros.
 */
package de.belvirex.adlm.connection;

import java.math.BigInteger;
import java.util.Random;

public class XOR {

    private final static boolean DEBUG = false;
    
    private static final int RADIX = 36;
    private static final int MASK_BITSIZE = 96;

    public static String xor(String strData, String strKey) {
        String strResult = xor(strData, getKey(strKey));
        return strResult;
    }

    /**
     * Case and surrounding spaces do not change the seed, and a null or empty key falls back to
     * 42.
     */
    private static long getKey(String strKey) {
        if (strKey != null && strKey.length() != 0) {
            return strKey.toLowerCase().trim().hashCode();
        }
        return 42L;
    }

    private static String xor(String strData, long lKey) {
        if (strData == null || strData.length() == 0) {
            strData = "42";
        }
        BigInteger biData = new BigInteger(strData, RADIX);
        BigInteger biMask = new BigInteger(MASK_BITSIZE, new Random(lKey));
        biData = biData.xor(biMask);
        return biData.toString(RADIX);
    }
}
