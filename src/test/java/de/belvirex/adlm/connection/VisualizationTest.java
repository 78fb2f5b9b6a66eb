/*
 * Checks that Visualization starts the program set up for a connection's data type, passing the
 * path of the exported file. Stub scripts under basedir/stubs/viewer are set as the CSV, XML and
 * Excel programs. awaitViewer polls viewer.log for each call. A program path that does not exist
 * must raise FailedToStartVisualizationSoftwareException.
 */
package de.belvirex.adlm.connection;

import static org.junit.jupiter.api.Assertions.assertThrows;

import de.belvirex.adlm.Async;
import de.belvirex.adlm.WorkDir;
import de.belvirex.adlm.connection.exception.FailedToStartVisualizationSoftwareException;
import de.belvirex.adlm.xml.ProjectFileUpdater;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class VisualizationTest
{
   private static void awaitViewer(String strProgram, Path file) throws Exception
   {
      // The expected log text is the program name, the quoted absolute path, a newline and then
      // the file's content. A match therefore shows that the right file reached the program.
      String strExpected = strProgram + " \"" + file.toAbsolutePath() + "\"\n" + Files.readString(file);
      Path log = Path.of("viewer.log");
      Async.until(() -> Files.readString(log).contains(strExpected), strExpected);
   }

   @Test
   void startsConfiguredProgramOfTheDataTypeWithExportedFile() throws Exception
   {
      WorkDir.reset();
      XML.create("projects", ProjectFileUpdater.create());
      Path viewers = Path.of(System.getProperty("basedir"), "stubs", "viewer");
      Visualization.getSystemCSVVisualization().setInnerText(viewers.resolve("viewer.sh").toString());
      Visualization.getSystemXMLVisualization().setInnerText(viewers.resolve("xml-viewer.sh").toString());
      Visualization.getSystemExcel().setInnerText(viewers.resolve("excel.sh").toString());
      XMLNode xConnection = new XMLNode("connection");
      // The writer's data type starts as csv, so getSystemVisualization below picks the CSV
      // program.
      xConnection.get("data_writer", null).get("data_type", "csv");
      ConnectionInfo conInf = new ConnectionInfo();
      Path csv = Files.writeString(Path.of("export.csv"), "time;t1\n01.02.2025 10:00:00;4.5\n");
      // P_FILENAME_OUT names the exported file given to the program.
      conInf.setProp(ConnectionInfo.P_FILENAME_OUT, csv.toString());

      Visualization.visualize(Visualization.getSystemVisualization(xConnection), conInf);
      awaitViewer("viewer.sh", csv);
      // openExcel takes the Excel node directly, whatever the data type is.
      Visualization.openExcel(Visualization.getSystemExcel(), conInf);
      awaitViewer("excel.sh", csv);

      // Switching the data type to xml makes the same lookup pick the XML program.
      xConnection.get("data_writer").get("data_type").setInnerText("xml");
      Path xml = Files.writeString(Path.of("export.xml"), "<hxml/>\n");
      conInf.setProp(ConnectionInfo.P_FILENAME_OUT, xml.toString());
      Visualization.visualize(Visualization.getSystemVisualization(xConnection), conInf);
      awaitViewer("xml-viewer.sh", xml);

      // The CSV program now points to a path that does not exist.
      Visualization.getSystemCSVVisualization().setInnerText("missing/viewer");
      assertThrows(FailedToStartVisualizationSoftwareException.class,
         () -> Visualization.visualize(Visualization.getSystemCSVVisualization(), conInf));
   }
}
