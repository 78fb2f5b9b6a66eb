/*
 * Reads the primitive values, length-prefixed strings, additional-data blocks and asterisk
 * separator of a dat UniversalDataBinFile from an InputStream. Each fixed-size read goes through
 * readBuffer, which fills a shared 8-byte buffer, reverses it for little-endian files and advances
 * the byte counter. The typed readers then assemble the buffer in big-endian order. The byte order
 * applies only to reads made after setBigEndian. At end of stream a flag is set and numeric reads
 * return zero instead of throwing, so callers check reachedEndOfFile after reading.
 */
package de.belvirex.adlm.udbf;

import java.io.IOException;
import java.io.InputStream;

/**
 * reads the primitive values of a dat UniversalDataBinFile from an InputStream
 */
public class DatFileReader {
  private final boolean DEBUG = false;

  /**
   * Holds the current value's bytes; 8 fits the widest value read, a long or double.
   */
  private byte[] buffer = new byte[8];
  private InputStream is;
  private byte isBigEndian;
  protected byte withCheckSum;

  /**
   * Bytes consumed so far; skipAsterisks uses it to align to 16 bytes.
   */
  private long byteCounter;
  private boolean eofReached;

  private void readBuffer(int iBytes) throws IOException {
    // Any other size returns without reading and leaves the buffer as it was.
    if (iBytes != 1 && iBytes != 2 && iBytes != 4 && iBytes != 8)
      return;
    // give the stream some time to deliver the requested bytes
    for (int s = 0; s < 4; s++)
      if (is.available() < iBytes)
        try {
          Thread.sleep(100);
        }
      catch (Exception e) {
      }
    // read() blocks until a byte arrives or the stream ends, so the wait above only delays, by at
    // most about 400 ms.
    for (int i = 0; i < iBytes; i++) {
      int nextByte = is.read();

      if (nextByte == -1) {
        // Zeroing all iBytes makes the typed reader return 0, and returning here skips the byte
        // counter update.
        eofReached = true;
        for (int j = 0; j < iBytes; j++)
          buffer[j] = 0;
        return;
      }

      buffer[i] = (byte) nextByte;
    }
    // A zero flag means little-endian data; reversing puts the most significant byte first, e.g.
    // 34 12 becomes 12 34, which readShort turns into 0x1234.
    if (iBytes > 1 && isBigEndian==0x00)
      swapBuffer(iBytes);
    byteCounter += iBytes;
  }

  private void swapBuffer(int iBytes) {
    if (iBytes != 2 && iBytes != 4 && iBytes != 8)
      return;
    int z = iBytes / 2;
    for (int i = 0; i < z; i++) {
      int j = iBytes - i - 1;
      byte x = buffer[i];
      buffer[i] = buffer[j];
      buffer[j] = x;
    }
  }

  public byte readByte(String comment) throws IOException {
    readBuffer(1);
    return buffer[0];
  }

  public short readShort(String comment) throws IOException {
    readBuffer(2);
    short result = 0;
    // buffer[1] goes to bits 0-7 and buffer[0] to bits 8-15; the compound assignment narrows the
    // int back to short.
    for (int i = 1, j = 0; j < 16; j += 8)
      result |= ( (short) ( buffer[i--] & 0xFF)) << j;

    return result;
  }

  public int readInt(String comment) throws IOException {
    readBuffer(4);
    int result = 0;
    for (int i = 3, j = 0; j < 32; j += 8)
      result |= ( (buffer[i--] & 0xFF)) << j;

    return result;
  }

  public long readLong(String comment) throws IOException {
    readBuffer(8);
    long result = 0;
    for (int i = 7, j = 0; j < 64; j += 8)
      result |= ( ( (long) buffer[i--] & 0xFF)) << j;
    return result;
  }

  public float readFloat(String comment) throws IOException {
    readBuffer(4);

    int result = 0;
    // The long terms are narrowed to int by the compound assignment, which keeps the raw IEEE 754
    // bits for intBitsToFloat.
    for (int i = 3, j = 0; j < 32; j += 8)
      result |= ( ( (long) buffer[i--] & 0xFF)) << j;
    return Float.intBitsToFloat(result);
  }

  public double readDouble(String comment) throws IOException {
    readBuffer(8);
    long result = 0;
    for (int i = 7, j = 0; j < 64; j += 8)
      result |= ( ( (long) buffer[i--] & 0xFF)) << j;
    return Double.longBitsToDouble(result);
  }

  public String readString(String comment) throws IOException {
    // 2 byte length, then the string terminated by '\0'
    short strLen = readShort("");
    // The length includes the terminating zero, so 1 gives an empty string; length 4 with bytes a,
    // b, c, 0 gives abc.
    if (strLen < 1)
      throw new IOException("String must be at least 1 byte long...");

    byte[] strBytes = new byte[strLen];
    // A short read sets the end-of-file flag, and the unread bytes stay zero.
    if (is.readNBytes(strBytes, 0, strLen) < strLen)
      eofReached = true;
    if (strBytes[strLen - 1] != 0)
      throw new IOException("Missing string terminating character...");
    String result = new String(strBytes);
    result = result.substring(0, strLen - 1);
    // These bytes bypass readBuffer, so they are counted here; the length short was already
    // counted.
    byteCounter += strLen;
    return result;
  }

  public short readAdditionalData(String comment) throws IOException {
    short result = readShort("");

    // The length counts the two shorts read below: 4 means only those, 10 means 6 more bytes are
    // read past them. readShort has counted the shorts, so only the bytes past them are added.
    if (result != 0) {
      // Negative lengths also fail here, while zero means there is no block to read.
      if (result < 4)
        throw new IOException("When given the additionalDataLen needs to be at least 4 bytes in length.");

      readShort("");
      readShort("");
      if (result > 4) {

        byte[] tmp = new byte[result - 4];
        if (is.readNBytes(tmp, 0, result - 4) < result - 4)
          eofReached = true;
        System.out.print(" data(" + tmp + ")");
      }
    }
    byteCounter += Math.max(result - 4, 0);
    return result;
  }

  /**
   * skip the separation asterisks: at least 8, then up to the next
   * multiple of 16 bytes
   */
  public void skipAsterisks() throws IOException {
    byte asterisk = 0x2A;
    // The first eight bytes must all be asterisks, whatever the alignment.
    for (int i = 0; i < 8; i++) {
      asterisk = readByte("");
      if (asterisk != 0x2A)
        throw new IOException("Separation Chars *** not found...");
    }

    do {
      // The counter is never negative, so this returns at a multiple of 16; from 45, three more
      // asterisks are read to reach 48.
      if (byteCounter % 16L <= 0)
        return;
      asterisk = readByte("");
    } while (asterisk == 0x2A);
    // A non-asterisk byte ends the loop even if it completes the alignment. At end of stream
    // readByte returns 0, which also leads here.
    throw new IOException("Separation Chars *** not found...");
  }

  public void setBigEndian(byte isBigEndian) {
    this.isBigEndian = isBigEndian;
  }

  public void setWithCheckSum(byte withCheckSum) {
    this.withCheckSum = withCheckSum;
  }

  public boolean reachedEndOfFile() {
    return eofReached;
  }

  public DatFileReader(InputStream is) throws IOException
  {
    if (is == null)
      throw new IOException("cannot read from InputStream null");
    this.is = is;
    // Defaults to big-endian, so nothing is swapped until setBigEndian receives 0.
    this.isBigEndian = 0x01;
    this.withCheckSum = 0x00;
    this.byteCounter = 0;
    this.eofReached = false;
  }

  public long getByteCounter() {
    return byteCounter;
  }
}
