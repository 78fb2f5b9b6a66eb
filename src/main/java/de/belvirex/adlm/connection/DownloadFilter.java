/*
 * Decides which remote FTP files or local files a connection still needs to fetch, and maps remote
 * names to local names. The local layout is download/<connection name with underscores>, with
 * backup, csv and pic subdirectories. A file counts as already downloaded when a file with the
 * same local name and the same size exists in backup, download or pic, checked in that order. The
 * FTP filter always keeps the status file and keeps data files that pass the work, online, empty,
 * age and presence checks. The File filter checks only the data extension and presence. Static
 * helpers also find the most recently modified non-empty file.
 */
package de.belvirex.adlm.connection;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import org.apache.commons.net.ftp.FTPFile;

public class DownloadFilter {

    //-----------------------------------------------------
    public static final String strDownloadDir = "download";

    //-----------------------------------------------------
    private String strConnectionName = null;

    //----------------------------------------------------------
    public DownloadFilter(String strConnectionName) {
        this.strConnectionName = strConnectionName;
        // mkdirs on the backup directory would also create the download directory. The csv and pic
        // directories are not created here.
        new File(this.getLocalDownloadDir()).mkdirs();
        new File(this.getLocalBackupDir()).mkdirs();
    }

    //----------------------------------------------------------
    public LinkedList<FTPFile> filterWorkFiles(FTPFile[] arrFiles)
        throws IOException {

        LinkedList<FTPFile> llResult = new LinkedList<FTPFile>();

        // Keeps only names ending in _work.dat, in any case, in array order.
        for (int i = 0; i < arrFiles.length; i++) {
            if (isWorkFile(arrFiles[i])) {
                llResult.add(arrFiles[i]);
            }
        }

        return llResult;
    }

    //----------------------------------------------------------
    public LinkedList<FTPFile> filterDownloads(FTPFile[] arrFiles, long lAge)
        throws IOException {

        LinkedList<FTPFile> llResult = new LinkedList<FTPFile>();

        for (FTPFile file : arrFiles) {
            // The status file is added without the age or presence checks, so it is listed on
            // every call.
            if (isStatusFile(file)) {
                llResult.add(file);
            }
            else if (isDataFile(file)
                 && !isWorkFile(file)
                 && !isOnlineFile(file)
                 && !isEmpty(file)
                 && !isTooOld(file,lAge)
                 && !alreadyDownloaded(file)) {

                llResult.add(file);
            }
        }

        return llResult;
    }


    //----------------------------------------------------------
    public TreeSet<File> filterDownloads(TreeSet<File> tsFiles)
        throws IOException {

        TreeSet<File> tsResult = new TreeSet<File>();
        Iterator<File> itFiles = tsFiles.iterator();

        while (itFiles.hasNext()) {
            File file = itFiles.next();

            // This variant has no status, work, online, empty or age check, and returns files in
            // the TreeSet's File ordering, not input order.
            if (isDataFile(file)) {
            	if (!this.alreadyDownloaded(file)) {
                    tsResult.add(file);
                }
            }
        }

        return tsResult;
    }

    //----------------------------------------------------------
    public static String getLocalFileName(FTPFile file) {

        // Spaces become underscores and a trailing ".usr" becomes ".jpg", so "data 1.usr" turns
        // into "data_1.jpg". The ".usr" test is case-sensitive, unlike isDataFile.
        String strRemoteFileName = file.getName().replace(" ","_");

        if (strRemoteFileName.endsWith(".usr")) {
            strRemoteFileName = strRemoteFileName.substring(0,strRemoteFileName.length()-3) + "jpg";
        }

        // The status file keeps its name with no date prefix.
        if (isStatusFile(strRemoteFileName)) {
            return strRemoteFileName;
        }
        else {
            // Other files get the remote timestamp's yyyyMMdd prefix in the shared fixed-offset
            // zone, as in "<yyyyMMdd>_data_1.jpg". The same remote name on different days
            // therefore maps to different local files.
            Date dateFile = file.getTimestamp().getTime();
            SimpleDateFormat sdf = DateFormatFactory.create("yyyyMMdd");

            String strDate = sdf.format(dateFile);

            return new StringBuilder(strDate)
                   .append("_")
                   .append(strRemoteFileName)
                   .toString();
        }
    }

    //----------------------------------------------------------
    private boolean isDataFile(FTPFile file) {
        if (file == null) {
            return false;
        }

        return isDataFile(file.getName());
    }
    //----------------------------------------------------------
    private boolean isDataFile(File file) {
        if (file == null) {
            return false;
        }

        return isDataFile(file.getName());
    }

    //----------------------------------------------------------
    private boolean isDataFile(String strFileName) {
        if (strFileName == null) {
            return false;
        }

        // The extension match ignores case, so "A.DAT" and "b.Csv" both count as data files.
        strFileName = strFileName.toLowerCase();

        if (strFileName.endsWith(".dat")) {
            return true;
        }

        if (strFileName.endsWith(".csv")) {
            return true;
        }

        if (strFileName.endsWith(".jlog")) {
            return true;
        }

        if (strFileName.endsWith(".usr")) {
            return true;
        }

        if (strFileName.endsWith(".jpg")) {
            return true;
        }

        return false;
    }
   
    //----------------------------------------------------------
    private boolean isStatusFile(FTPFile file) {
        if (file == null) {
            return false;
        }

        return isStatusFile(file.getName());
    }

    //----------------------------------------------------------
    public static boolean isStatusFile(File file) {
        if (file == null) {
            return false;
        }

        return isStatusFile(file.getName());
    }
    
    //----------------------------------------------------------
    private static boolean isStatusFile(String strFileName) {
        // Exact, case-sensitive match on the one status file name.
        if (strFileName.equals("#actual.sta")) {
            return true;
        }
        
        return false;
    }
    //----------------------------------------------------------
    private boolean isWorkFile(FTPFile file) {
        if (file == null) {
            return false;
        }

        // Matches case-insensitively, so "x_WORK.DAT" is a work file too.
        return file.getName().toLowerCase().endsWith("_work.dat");
    }

    //----------------------------------------------------------
    private boolean isOnlineFile(FTPFile file) {
        if (file == null) {
            return false;
        }

        // Names starting with "$onl", in any case, are treated as online files and skipped by the
        // download filter.
        return file.getName().toLowerCase().startsWith("$onl");
    }

    //----------------------------------------------------------
    private boolean isTooOld(FTPFile file, long lAge) {
        if (file == null) {
            return false;
        }

        // lAge is an absolute epoch-millisecond cutoff, not a duration. Only timestamps strictly
        // before it count as too old.
        if (file.getTimestamp().getTime().getTime() < lAge) {
            return true;
        }

        return false;
    }


    //----------------------------------------------------------
    public String getLocalDownloadDir() {
        return getLocalDownloadDir(strConnectionName);
    }

    //----------------------------------------------------------
    public static String getLocalDownloadDir(String strConnectionName) {
        // The path is relative to the working directory: "Site A" gives "download" + separator +
        // "Site_A".
        return new StringBuilder(DownloadFilter.strDownloadDir)
                      .append(File.separator)
                      .append(strConnectionName.replace(" ","_"))
                      .toString();
    }

    //----------------------------------------------------------
    public String getLocalBackupDir() {
        return getLocalBackupDir(strConnectionName);
    }

    //----------------------------------------------------------
    public static String getLocalBackupDir(String strConnectionName) {

        return new StringBuilder(getLocalDownloadDir(strConnectionName))
                      .append(File.separator)
                      .append("backup")
                      .toString();
    }

    //----------------------------------------------------------
    public String getLocalCsvDir() {
        return getLocalCsvDir(strConnectionName);
    }

    //----------------------------------------------------------
    public static String getLocalCsvDir(String strConnectionName) {

        return new StringBuilder(getLocalDownloadDir(strConnectionName))
                      .append(File.separator)
                      .append("csv")
                      .toString();
    }

    //----------------------------------------------------------
    public String getLocalPicDir() {
        return getLocalPicDir(strConnectionName);
    }

    //----------------------------------------------------------
    public static String getLocalPicDir(String strConnectionName) {

        return new StringBuilder(getLocalDownloadDir(strConnectionName))
                      .append(File.separator)
                      .append("pic")
                      .toString();
    }

    //----------------------------------------------------------
    public static File getYoungestNonEmptyFile(String strDir) {

        File youngest = null;
        File[] arrFiles;

        // A null name or a path that is not a listable directory gives no array, and the method
        // returns null.
        arrFiles = (strDir == null) ? null : new File(strDir).listFiles();

        if (arrFiles != null) {
            for (File file : arrFiles) {
                // Subdirectories and zero-length files are skipped.
                if (file.isFile() && (file.length() > 0)) {
                    // The strict > means that on equal modification times the file listed later
                    // replaces the current choice.
                    youngest = (youngest == null) ? file :
                               ((youngest.lastModified() > file.lastModified()) ? youngest : file);
                }
            }

            return youngest;
        }

        return youngest;
    }
    //----------------------------------------------------------
    public static File getYoungestNonEmptyFile(String strDir1, String strDir2) {
        File file1 = DownloadFilter.getYoungestNonEmptyFile(strDir1);
        File file2 = DownloadFilter.getYoungestNonEmptyFile(strDir2);

        // Whichever file is non-null wins. If both exist, the newer one wins, and ties go to the
        // file from strDir2.
        return (file1 == null) ? file2 :
               ((file2 == null) ? file1 :
               ((file1.lastModified() > file2.lastModified()) ? file1 : file2));
    }

    //----------------------------------------------------------
    protected boolean isEmpty(FTPFile remoteFile) {
        // Only a size of exactly 0 counts as empty.
        if (remoteFile.getSize() == 0) {
            return true;
        }
        
        return false;
    }

    //----------------------------------------------------------
    protected boolean alreadyDownloaded(FTPFile remoteFile) throws IOException {

        File localFile;

        if (remoteFile == null) {
            throw new IOException("invalid Argument null");
        }

        // The local name includes the date prefix and the .usr rename, so the lookup matches what
        // getLocalFileName produces.
        String strLocalFileName = DownloadFilter.getLocalFileName(remoteFile);
        long lRemoteFileSize = remoteFile.getSize();
        localFile = new File(new StringBuilder(this.getLocalBackupDir())
                                 .append(File.separator)
                                 .append(strLocalFileName)
                                 .toString());
        // Each later directory is tried only when the previous one has no file of matching size. A
        // 1024-byte remote file with a 1000-byte backup copy and a 1024-byte copy in download
        // counts as downloaded.
        if (!localFile.exists() || (localFile.length() != lRemoteFileSize)) {
            localFile = new File(new StringBuilder(this.getLocalDownloadDir())
                                     .append(File.separator)
                                     .append(strLocalFileName)
                                     .toString());
        }
        if (!localFile.exists() || (localFile.length() != lRemoteFileSize)) {
            localFile = new File(new StringBuilder(this.getLocalPicDir())
                                .append(File.separator)
                                .append(strLocalFileName)
                                .toString());
        }

        // Only the last candidate path is checked here, which is the first match found or else the
        // pic path.
        if (localFile.exists() && (localFile.length() == lRemoteFileSize)) {
            return true;
        }

        return false;
    }

    //----------------------------------------------------------
    protected boolean alreadyDownloaded(File remoteFile) throws IOException {

        File localFile;

        if (remoteFile == null) {
            throw new IOException("invalid Argument null");
        }

        // Local files only get spaces replaced: no date prefix and no .usr rename, unlike the FTP
        // variant.
        String strLocalFileName = remoteFile.getName().replace(" ","_");
        long lRemoteFileSize = remoteFile.length();
        localFile = new File(new StringBuilder(this.getLocalBackupDir())
                                 .append(File.separator)
                                 .append(strLocalFileName)
                                 .toString());
        if (!localFile.exists() || (localFile.length() != lRemoteFileSize)) {
            localFile = new File(new StringBuilder(this.getLocalDownloadDir())
                                     .append(File.separator)
                                     .append(strLocalFileName)
                                     .toString());
        }
        if (!localFile.exists() || (localFile.length() != lRemoteFileSize)) {
            localFile = new File(new StringBuilder(this.getLocalPicDir())
                                .append(File.separator)
                                .append(strLocalFileName)
                                .toString());
        }

        if (localFile.exists() && (localFile.length() == lRemoteFileSize)) {
            return true;
        }

        return false;
    }

    //----------------------------------------------------------
}
