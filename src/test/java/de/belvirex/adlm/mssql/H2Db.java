package de.belvirex.adlm.mssql;

import de.belvirex.adlm.WorkDir;
import de.belvirex.adlm.connection.AllDecoder;
import de.belvirex.adlm.connection.Connection;
import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DownloadFilter;
import de.belvirex.adlm.xml.ProjectFileUpdater;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** A fresh installation whose Database setting points at H2 in SQL Server mode, with one connection. */
public final class H2Db
{
   public static final String URL = "jdbc:h2:./db/adlmx;MODE=MSSQLServer;IGNORECASE=TRUE;INIT=CREATE SCHEMA IF NOT EXISTS adlmx";
   public static final String STATION = "Station";

   private H2Db()
   {}

   /** Returns the node of connection "Station" of a new location. */
   public static XMLNode setUp() throws Exception
   {
      WorkDir.reset();
      XMLNode xRoot = XML.create("projects", ProjectFileUpdater.create());
      xRoot.get("system").get("database").get("object_writer").get("url").setInnerText(URL);
      XMLNode xLocation = new XMLNode("location");
      xLocation.addNode(new XMLNode("location_name", "Site"));
      XMLNode xCons = new XMLNode("connections");
      xLocation.addNode(xCons);
      xRoot.get("import").addNode(xLocation);
      XMLNode xCon = Connection.createDefaultNode(STATION);
      xCons.addNode(xCon);
      return xCon;
   }

   /** Puts sample.dat and sample.csv into the connection's download folder. */
   public static Path placeSamples() throws Exception
   {
      Path dir = Paths.get(DownloadFilter.getLocalDownloadDir(STATION));
      Files.createDirectories(dir);
      for (String strFile : new String[] {"sample.dat", "sample.csv"})
         try (InputStream is = H2Db.class.getResourceAsStream(strFile))
         {
            Files.copy(is, dir.resolve(strFile));
         }
      return dir;
   }

   /** Stores both samples as the import does, through the decoders and the SQL writer. */
   public static void storeSamples() throws Exception
   {
      for (String strFile : new String[] {"sample.dat", "sample.csv"})
         try (InputStream is = H2Db.class.getResourceAsStream(strFile))
         {
            ConnectionInfo conInf = new ConnectionInfo();
            conInf.setConnectionInfo(STATION, "m");
            conInf.setProp(ConnectionInfo.P_FILENAME_IN, strFile);
            conInf.setProp(ConnectionInfo.P_FILEPATH_IN, strFile);
            new SqlWriter(SqlWriter.getSystemDatabase()).writeObject(new AllDecoder().decode(is, conInf), conInf);
         }
      TableChannelsCache.updateCache();
   }
}
