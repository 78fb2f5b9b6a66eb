package de.belvirex.adlm.archiver;

import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.DownloadFilter;
import de.belvirex.adlm.connection.Report;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

/**
 * Archiviert Daten.
 * @see Conditions
 * @see FileFilter
 */

public class Archiver {

    // BUFFER size
    private static final int BUFFER = 2048;

    // Quell- und Zielverzeichnis
    private String sourceDir = null;
    private String zipDir = null;
    
    // Steuerbedingungen
    private Conditions con = null;
    
    /*
     * Verknüpfung Archivierer mit Systemeinstellungen
     */
    // Konstruktor anhand der Systemeinstellungen
    public Archiver(XMLNode xConnection, ConnectionInfo conInf) {
		String strConnectionName = xConnection.get("connection_name").getInnerText();
		String sourceDir = DownloadFilter.getLocalBackupDir(strConnectionName);
    	String zipDir = DownloadFilter.getLocalDownloadDir(strConnectionName) + File.separator + "archives";
        init(sourceDir, zipDir);
    }
    // Konstruktor wenn Ordner explizit angegeben werden
	public Archiver(String sourceDir, String zipDir) {
        init(sourceDir, zipDir);
	}
	// Initialisierung beim erzeugen des Objektes
	protected void init(String sourceDir, String zipDir) {
        this.sourceDir = sourceDir;
        this.zipDir = zipDir;
        int keep = 400;
        try {
			// A missing or non-numeric archiver_keep leaves the default of 400 and only prints the
			// stack trace.
			keep = Integer.parseInt(getSystemKeep().getInnerText());
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Hours 0 to 23 at 100 percent make checkAll pass at any time. Only keep comes from the
        // settings.
        con = new Conditions(0, 23, 100.0, keep);
	}

    /**
     * @param zipFile zu erzeugende Zip-Datei
     * @param sourceDir Verzeichnis in welchem die Quelldateien liegen
     * @param fileList Namen der Quelldateien
     * @throws IOException
     */
    
    protected void zip(String zipFile, String sourceDir, List<String> fileList) throws IOException {
        
        // Zieldatei existiert schon? -> Dateinamen suchen, der noch nicht in use ist
        if (new File(zipFile).exists()) {
            int nr = 2;
            // Drops the last four characters (".zip") and counts up from 2. For example,
            // "202403_site.zip" becomes "202403_site_2.zip", then "_3", until a free name is
            // found.
            String start = zipFile.substring(0, zipFile.length()-4) + "_";
            do zipFile = start + nr++ + ".zip"; while (new File(zipFile).exists());
        }
        
        // create a ZipOutputStream to zip the data to
        Report.setItem("Archiviere " + zipFile);
        try {
            // Pauses four seconds after the item is reported. An interrupt only ends the wait
            // early.
            Thread.sleep(4000);
        } catch (InterruptedException e) {
        }
        ZipOutputStream zOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        zOut.setMethod(ZipOutputStream.DEFLATED);

        // Allocate a buffer for reading entry data.
        byte[] data = new byte[BUFFER];
        // iterate through all files
        Report.add("Archiviere nach " + zipFile, Report.REPORT_TYPE_INFO);
        int cnt = 0;
        List<File> zipped = new LinkedList<File>();
        for (String fn : fileList) {
            File f = new File(sourceDir + File.separator + fn);
            // Entries that are not regular files are skipped, and they are neither counted nor
            // deleted.
            if (f.isFile()) {
                // don't add directories, only files
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(f), BUFFER);
                try {
                    zOut.putNextEntry(new ZipEntry(fn));
                    int bytes;
                    while ((bytes = in.read(data, 0, BUFFER)) != -1) {
                        // compress into the archive
                        zOut.write(data, 0, bytes);
                    }
                } finally {
                    in.close();
                }
                zipped.add(f);
                cnt = cnt + 1;
            }
        }
        zOut.close();
        // The source files are deleted only once the archive is closed, so a failed write keeps them.
        for (File f : zipped) f.delete();
        Report.add("Archivierung von " + cnt + " Dateien abgeschlossen", Report.REPORT_TYPE_INFO);
        Report.setItem(null);
    }
    
    
    public void execute() throws IOException {
        // Throws ZipException when sourceDir is not an existing directory.
        FileFilter fil = new FileFilter(new File(sourceDir));
        File zip = zipDir == null ? null : new File(zipDir);
        
        // Zielverzeichnis pruefen (zur Not auch anlegen)
        if (zip != null && !zip.isDirectory()) zip.mkdirs();
        // The destination directory is created before the conditions are checked, so it exists
        // even when nothing is archived.
        if (zip == null || !zip.isDirectory()) throw new ZipException("failed to create destination directory");
    
        // Bedingungen pruefen (Zeit, Wahrscheinlichkeit, ...)
        if (con != null && !con.checkAll()) return;
        
        // Dateien anhand von Mustern suchen
        TreeMap<String,List<String>> allFiles = fil.scan();
        
        // Wieviele Monate nicht archivieren? (die juengsten)
        fil.removeKeep(allFiles, con.getKeep());
        
        // Es ist etwas zu archivieren ...
        if (allFiles.size() > 1) {
            // The TreeMap keys begin with the yyyyMM month, so firstKey is the oldest month. Each
            // call archives only that one group.
            String archive = allFiles.firstKey();
            zip(zipDir + File.separator + archive, sourceDir, allFiles.get(archive));
        }
    }

    protected static String getDefaultArchiverKeep() {
		return 400 + "";
	} 

	public static XMLNode getSystemKeep() throws IOException {
      XMLNode xSystem = XML.load("projects").get("system");
      XMLNode xKeep = xSystem.get("archiver_keep", getDefaultArchiverKeep());      
      return xKeep;
	}
}
