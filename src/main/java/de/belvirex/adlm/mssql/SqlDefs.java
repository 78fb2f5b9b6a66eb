/*
 * Collects names shared by the SQL classes: the fallback driver class and URL, the date pattern,
 * the database name and the table and column names.
 */
package de.belvirex.adlm.mssql;

public class SqlDefs {

  public static final String DEF_DRIVER_NAME = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  public static final String DEF_URL = "jdbc:sqlserver://localhost:1433";

  public static final String DATE_FORMAT = "dd.MM.yyyy HH:mm:ss";

  /**
   * SqlConnection switches to this database with a USE statement right after connecting.
   */
  public static final String DB_NAME = "adlmx";

  public static final String TABLE_CHANNELS = "channels";

  public static final String TABLE_MEASUREMENTS = "measurements";

  public static final String TABLE_LAST_MEASUREMENTS = "last_measurements";

  public static final String TABLE_METADATA = "metadata";

  public static final String SYSTAB_LOGVORGANG = "systab_logvorgang";

  public static final String SYSTAB_LOGVARIABLEN = "systab_logvariablen";

  public static final String SYSCOL_TIMESTAMP = "syscol_timestamp";

}
