/*
 * Finds and launches external programs that open a connection's output file. Program paths live in
 * the projects XML under system. The default path for a missing node is found by probing fixed
 * install folders on drives C and D and is cached in a static field once found. The inner
 * SearchPath walks a path one step at a time and extends itself only when a step exists. visualize
 * and openExcel run the stored program with the output file's absolute path in quotes as the
 * argument.
 */
package de.belvirex.adlm.connection;

import de.belvirex.adlm.connection.exception.ConnectionException;
import de.belvirex.adlm.connection.exception.FailedToStartVisualizationSoftwareException;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.io.File;
import java.io.IOException;

public class Visualization {

    ///////////////////////////
    // STATIC CLASS MEMBERS //
    /////////////////////////
    protected static String strDefaultCSVVisualization = null;
    /**
     * These fields stay null until a search succeeds, so a failed search is repeated on the next
     * call.
     */
    protected static String strDefaultXMLVisualization = null;
    protected static String strDefaultExcel = null;

    ///////////////////////////////////
    // STATIC CLASS MEMBER METHODS  //
    /////////////////////////////////
    public static XMLNode getSystemVisualization(XMLNode xConnection) throws IOException {
        // Only the exact text "xml" selects the XML viewer node; any other value, including "XML",
        // falls back to the CSV node.
        String strType = xConnection.get("data_writer").get("data_type").getInnerText();
        if ("xml".equals(strType)) {
            return getSystemXMLVisualization();
        } else {
            // fallback to csv
            return getSystemCSVVisualization();
        }
    }

    public static XMLNode getSystemCSVVisualization() throws IOException {
        // The default passed here may be null when no installed program was found.
        return XML.load("projects").get("system").get("visualization", getDefaultCSVVisualizationString());
    }

    public static XMLNode getSystemXMLVisualization() throws IOException {
        return XML.load("projects").get("system").get("visualization_xml", getDefaultXMLVisualizationString());
    }

    /**
     * The command string is the program text, a space, and the absolute output path in double
     * quotes. Any exec failure is wrapped in FailedToStartVisualizationSoftwareException, and exec
     * does not wait for the program to finish.
     */
    public static void visualize(XMLNode xVisualizationSoftware, ConnectionInfo conInf) throws ConnectionException {
        String strVisProg = xVisualizationSoftware.getInnerText();
        String strFileName = conInf.getProp("filename_out");
        File file = new File(strFileName);
        try {
            Runtime.getRuntime().exec(new StringBuilder().append(strVisProg).append(" \"").append(file.getAbsoluteFile()).append("\"").toString());
        } catch (Exception ex) {
            throw new FailedToStartVisualizationSoftwareException(ex);
        }
    }

    public static XMLNode getSystemExcel() throws IOException {
        // Unlike the CSV and XML getters, this one saves projects when the node was just created
        // with the default.
        XMLNode xExcel = XML.load("projects").get("system").get("excel", getDefaultExcelString());
        if (xExcel.wasJustCreated()) {
            XML.save("projects");
        }
        return xExcel;
    }

    // TODO Refactor and merge openExcel and visualize
    public static void openExcel(XMLNode xExcel, ConnectionInfo conInf) throws ConnectionException {
        // Builds the same quoted command as visualize from the excel node's text.
        String strExcel = xExcel.getInnerText();
        String strFileName = conInf.getProp("filename_out");
        File file = new File(strFileName);
        try {
            Runtime.getRuntime().exec(new StringBuilder().append(strExcel).append(" \"").append(file.getAbsoluteFile()).append("\"").toString());
        } catch (Exception ex) {
            throw new FailedToStartVisualizationSoftwareException(ex);
        }
    }

    public static XMLNode getDefaultCSVVisualizationNode() {
        return new XMLNode("visualization", getDefaultCSVVisualizationString());
    }

    /**
     * A mutable path cursor. Each successful step appends to path, and a failed step leaves it
     * unchanged, so chained || alternatives all try from the same base. Starting from "", the
     * first step becomes the whole path with no leading separator.
     */
    protected class SearchPath {

        protected String path;

        public SearchPath(String path) {
            this.path = path;
        }

        /**
         * Appends the first subdirectory whose whole name matches regex, as String.matches
         * requires. The order is whatever listFiles returns.
         */
        public boolean matchDir(String regex) {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                return false;
            }
            for (File file : dir.listFiles()) {
                if (file.isDirectory() && file.getName().matches(regex)) {
                    if (path.length() == 0) {
                        path = file.getName();
                    } else {
                        path += File.separator + file.getName();
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * Works like matchDir but accepts only regular files.
         */
        public boolean matchFile(String regex) {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                return false;
            }
            for (File file : dir.listFiles()) {
                if (file.isFile() && file.getName().matches(regex)) {
                    if (path.length() == 0) {
                        path = file.getName();
                    } else {
                        path += File.separator + file.getName();
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * dir may span several levels with backslashes. From "", searchDir("C:\\Programme") gives
         * C:\Programme, and a later searchDir("X\\Y") gives C:\Programme\X\Y, but only if that
         * folder exists.
         */
        public boolean searchDir(String dir) {
            if (path.length() > 0) {
                dir = File.separator + dir;
            }
            if (!new File(path + dir).isDirectory()) {
                return false;
            } else {
                path += dir;
                return true;
            }
        }

        /**
         * Works like searchDir but requires an existing regular file.
         */
        public boolean searchFile(String file) {
            if (path.length() > 0) {
                file = File.separator + file;
            }
            if (!new File(path + file).isFile()) {
                return false;
            } else {
                path += file;
                return true;
            }
        }

        @Override
        public String toString() {
            return path;
        }
    }

    /**
     * Takes the first program folder that exists, then the first of two tool folders under it,
     * then the first file matching GreenEye_.*\.exe. Because || short-circuits, once a program
     * folder exists the later drives are never tried, even if the deeper steps then fail. The
     * synchronized lock keeps concurrent first calls from searching at the same time.
     */
    public synchronized static String getDefaultCSVVisualizationString() {
        if (strDefaultCSVVisualization == null) {
            SearchPath sp = new Visualization().new SearchPath("");
            if (sp.searchDir("C:\\Programme") || sp.searchDir("C:\\Program Files") || sp.searchDir("D:\\Programme") || sp.searchDir("D:\\Program Files")) {
                if (sp.searchDir("ExampleVendor\\ADL-C\\Tools") || sp.searchDir("Gantner Instruments\\e.commander\\Tools")) {
                    if (sp.matchFile("GreenEye_.*\\.exe")) {
                        strDefaultCSVVisualization = sp.toString();
                    }
                }
            }
        }
        return strDefaultCSVVisualization;
    }

    public static XMLNode getDefaultXMLVisualizationNode() {
        return new XMLNode("visualization_xml", getDefaultXMLVisualizationString());
    }

    /**
     * Looks for a fixed browser executable path under the first program folder that exists.
     */
    public synchronized static String getDefaultXMLVisualizationString() {
        if (strDefaultXMLVisualization == null) {
            SearchPath sp = new Visualization().new SearchPath("");
            if (sp.searchDir("C:\\Programme") || sp.searchDir("C:\\Program Files") || sp.searchDir("D:\\Programme") || sp.searchDir("D:\\Program Files")) {
                if (sp.searchFile("Internet Explorer\\iexplore.exe")) {
                    strDefaultXMLVisualization = sp.toString();
                }
            }
        }
        return strDefaultXMLVisualization;
    }

    public static XMLNode getDefaultExcelNode() {
        return new XMLNode("excel", getDefaultExcelString());
    }

    /**
     * Finds the office folder under a program folder, then a subdirectory starting with Office in
     * one of three casings, then excel.exe inside it. Only the first matching subdirectory is
     * checked for the executable.
     */
    public synchronized static String getDefaultExcelString() {
//      if strDefaultExcel is already initialized, use it
        if (strDefaultExcel == null) {
//      Initialize SearchPath class with "" as starting path
            SearchPath sp = new Visualization().new SearchPath("");
//      Try to find the office dir in order to get to the Microsoft core path
            if (sp.searchDir("C:\\Programme\\Microsoft Office") || sp.searchDir("C:\\Program Files\\Microsoft Office")
                    || sp.searchDir("D:\\Programme\\Microsoft Office") || sp.searchDir("D:\\Program Files\\Microsoft Office")) {
                if (sp.matchDir("Office.*") || sp.matchDir("office.*") || sp.matchDir("OFFICE.*")) {
                    if (sp.searchFile("excel.exe")) {
                        strDefaultExcel = sp.toString();
                    }
                }
            }
        }
        return strDefaultExcel;
    }
}
