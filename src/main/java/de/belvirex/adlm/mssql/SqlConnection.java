/*
 * Wraps one JDBC connection whose driver, URL and credentials come from the system database writer
 * settings, with SqlDefs defaults when those settings can't be loaded. The constructor connects
 * and selects the database, creating it if that fails. The other methods pass statements,
 * transactions and closing straight through to that connection.
 */
package de.belvirex.adlm.mssql;

import de.belvirex.adlm.xml.XMLNode;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class SqlConnection {

  private static final boolean DEBUG = false;

  private Connection con = null;

  private static final String strUseDB = "USE " + SqlDefs.DB_NAME;

  /**
   * Writes driver class, user and password into the JVM-wide system properties object, so they
   * stay set for later connections too; on IOException the SqlDefs driver and fixed default
   * credentials are used instead.
   */
  private Properties getSysProps() {
    final Properties sysProps = System.getProperties();
    XMLNode xObjectWriter = null;
    try {
      xObjectWriter = SqlWriter.getSystemDatabase();
      sysProps.put("jdbc.drivers", xObjectWriter.get("drivername").getInnerText());
      sysProps.put("user", xObjectWriter.get("username").getInnerText());
      sysProps.put("password", xObjectWriter.get("password").getInnerText());
    } catch (IOException ex) {
      ex.printStackTrace();
      sysProps.put("jdbc.drivers", SqlDefs.DEF_DRIVER_NAME);
      sysProps.put("user", "sa");
      sysProps.put("password", "CHANGE_ME");
    }
    return sysProps;
  }

  private String getURL() {
    XMLNode xObjectWriter = null;
    try {
      xObjectWriter = SqlWriter.getSystemDatabase();
      return xObjectWriter.get("url").getInnerText();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return SqlDefs.DEF_URL;
  }

  /**
   * The connection must exist before USE runs; if switching to the database fails,
   * DatabaseCreator.create receives this connection.
   */
  public SqlConnection() throws SQLException {
    con = DriverManager.getConnection(getURL(), getSysProps());

    // switch to the database, create it if that fails
    try {
      executeUpdate(strUseDB);
    } catch (SQLException ex) {
      DatabaseCreator.create(this);
    }
  }

  public void setAutoCommit(final boolean auto_commit) throws SQLException {
    con.setAutoCommit(auto_commit);
  }

  public void commit() throws SQLException {
    con.commit();
  }

  public void rollback() throws SQLException {
    con.rollback();
  }

  /**
   * The Statement is left open because closing it would also close the returned ResultSet; rows
   * are read forward, with 1000 as the fetch-size hint.
   */
  public ResultSet executeQuery(final String sql_statement) throws SQLException {
    final Statement st = con.createStatement();
    st.setFetchDirection(ResultSet.FETCH_FORWARD);
    st.setFetchSize(1000);
    return st.executeQuery(sql_statement);
  }

  public int executeUpdate(final String sql_statement) throws SQLException {
    try (Statement st = con.createStatement()) {
      return st.executeUpdate(sql_statement);
    }
  }

  public PreparedStatement prepareStatement(final String sql_statement) throws SQLException {
    return con.prepareStatement(sql_statement);
  }

  public void close() throws SQLException {
    con.close();
  }

  public boolean isClosed() throws SQLException {
    return con.isClosed();
  }

}
