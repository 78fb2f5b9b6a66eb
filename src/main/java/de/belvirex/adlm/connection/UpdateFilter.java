package de.belvirex.adlm.connection;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Filter class. Filters update files from download list by their extension.
 *
 */
public class UpdateFilter extends DownloadFilter {

    public UpdateFilter(String strConnectionName) {
        super(strConnectionName);
    }

    /**
     * Filters the download list by the extension of the files
     *
     * @param arrFiles the files offered for download
     * @return all .jar, .xml and .gif files not yet downloaded from the given list
     * @throws java.io.IOException
     *
     */
    public LinkedList<FTPFile> filterDownloads(FTPFile[] arrFiles) throws IOException {
        LinkedList<FTPFile> result = new LinkedList<FTPFile>();
        for (int i = 0; i < arrFiles.length; i++) {
            if ((isJarFile(arrFiles[i]) || isXMLFile(arrFiles[i]) || isPicFile(arrFiles[i])) && !alreadyDownloaded(arrFiles[i])) {
                result.add(arrFiles[i]);
            }
        }
        return result;
    }

    private boolean isJarFile(FTPFile file) {
        if (file == null) {
            return false;
        }
        return file.getName().toLowerCase().endsWith(".jar");
    }

    private boolean isXMLFile(FTPFile file) {
        if (file == null) {
            return false;
        }
        return file.getName().toLowerCase().endsWith(".xml");
    }

    private boolean isPicFile(FTPFile file) {
        if (file == null) {
            return false;
        }
        return file.getName().toLowerCase().endsWith(".gif");
    }
}
