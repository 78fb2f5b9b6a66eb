package de.belvirex.adlm.udbf;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Parsed header of a UDBF file. The constructor sets every number to zero and typeVendor to null,
 * and it starts varMeta as an empty synchronized list.
 */
public class Header {
  public byte   isBigEndian;           // 0: little endian, 1: big endian
  public short  version;               // Version des UDBF-Formates
  
  public String typeVendor;            // Typ- bzw. Herstellerkennung
  public byte   withCheckSum;          // Kennzeichen, ob eine Prüfsumme vorhanden ist
  public short  moduleAdditionalDataLen; // Länge der modulspezifischen Header-Daten

  public double startTimeToDayFactor;  // Mit diesem Faktor muss die Header-Zeit multipliziert werden, um die Tage seit 1900 zu erhalten.
  
  public short  dActTimeDataType;      // Datentyp der Zeitstempel
  public double dActTimeToSecondFactor;// Mit diesem Faktor werden die Zeitstempel multipliziert, um die Zeit in Sekunden zu bekommen
  public double startTime1900;         // die Startzeit bezogen auf 1900
  public long   startTime1970;         // die Startzeit in ms seit 1970

  public double sampleRate;            // die Samplerate für die Datei

  public short  variableCount;         // Anzahl der Variablen
  public List<VariableMeta> varMeta;

  public Header() {
    this.isBigEndian = 0;
    this.version = 0;

    this.typeVendor = null;

    this.withCheckSum = 0;
    this.moduleAdditionalDataLen = 0;

    this.startTimeToDayFactor = 0;

    this.dActTimeDataType = 0;
    this.dActTimeToSecondFactor = 0;

    this.startTime1900 = 0;
    this.startTime1970 = 0;

    this.sampleRate = 0;
  
    this.variableCount = 0;
    this.varMeta = Collections.synchronizedList(new LinkedList<VariableMeta>());
  }
  
  public void calculateUnixTime() {
    // This needs startTime1900 and startTimeToDayFactor to be set first. If the factor is still
    // zero, the result is 25569 days before 1970.
    double dateIn1900days = this.startTime1900 * this.startTimeToDayFactor;
    double daysSinceEpoch = dateIn1900days - 25550.0 - 19.0;  // 25550 + 19 = 25569 Tage zwischen 1900 und 1970
    // One hour is subtracted before converting to seconds. Example: 1.0 day since 1970 gives (24 -
    // 1) * 3600 = 82800 s, which is stored as 82800000 ms. The cast truncates toward zero, so
    // adding 0.5 rounds to nearest only for non-negative values.
    long secInDay = (long) (((daysSinceEpoch * 24) - 1) * 60 * 60 + 0.5); // 0.5 für korrektes Runden
    this.startTime1970 = secInDay * 1000;
  }
  
  public boolean gotTimeStamps() {
    // The default factor of zero, or any negative factor, means the file has no timestamps.
    if (this.dActTimeToSecondFactor > 0.0) {
      return true;
    }
    else {
      return false;
    }
  }
  
}
