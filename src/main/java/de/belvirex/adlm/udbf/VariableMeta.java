package de.belvirex.adlm.udbf;

/**
 * Metadata for one variable from the UDBF header. The strings stay null and the numbers stay zero
 * until they are filled in.
 */
public class VariableMeta {
  public String varName;
  public short  dataDirection;     // Datenrichtung der Variablen
  public short  dataType;          // Datentyp der Variablen
  public short  fieldLen;
  public short  precision;         // Anzahl der Nachkommastellen
  public String varUnit;
  public short  additionalDataLen; // Länge der zusätzlichen Daten zu der Variablen

  public VariableMeta() {
    this.varName = null;
    this.dataDirection = 0;
    this.dataType = 0;
    this.fieldLen = 0;
    this.precision = 0;
    this.varUnit = null;
    this.additionalDataLen = 0;
  }
  
}
