/*
 * Collects .csv and .dat files from one directory and groups them by the year and month found in
 * their names. scan builds a TreeMap keyed by archive name, and since each key begins with yyyyMM,
 * ascending key order is chronological. removeKeep then drops the newest files from that map.
 */
package de.belvirex.adlm.archiver;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipException;

/**
 * filtert Dateien nach Endung und gruppiert sie nach Monat
 */

public class FileFilter {

    protected static final boolean DEBUG = false;

    protected File dir = null;
    
    protected boolean checkType(String fn, String[] types) {
        if (fn==null || types==null) return false;
        for (String type : types) {
            if (fn.endsWith("." + type)) return true;
        }
        return false;
    }
            
    // sucht ein Datum yyyyMMdd im Dateinamen und liefert yyyyMM
    protected int scanDate(String fn) {
        int iDigits = 0;
        int l = fn.length();
        for (int s=0; s<l; s++) {
            if (fn.charAt(s)>='0' && fn.charAt(s)<='9') iDigits++;
                else iDigits = 0;
            // On the eighth consecutive digit, digits s-7..s are read as yyyyMMdd, so
            // "log_20230415.csv" gives 202304. In a longer digit run only its first eight digits
            // are tested.
            if (iDigits==8) {
                int y = Integer.parseInt(fn.substring(s-7,s-3));
                int m = Integer.parseInt(fn.substring(s-3,s-1));
                int d = Integer.parseInt(fn.substring(s-1,s+1));
                if (y>=2000 && y<2040 && m>=1 && m<=12 && d>=1 && d<=31) 
                    return y*100+m;
            }            
        }
        return 0;
    }

    protected String getArchiveName(int dat) {
       if (dat==0) return null;
       String arcdir = dir.getName();
       // A directory named "backup" takes its parent's name instead, so .../site1/backup yields
       // "202304_site1.zip".
       if ("backup".equals(arcdir)) arcdir = dir.getParentFile().getName();
       return Integer.toString(dat) + "_" + arcdir + ".zip";
    }
   
    public TreeMap<String,List<String>> scan() {
        TreeMap<String,List<String>> files = new TreeMap();
        String[] types = {"csv", "dat"};
        if (dir==null || !dir.isDirectory()) return files;
        for (String fn: dir.list()) {
            // nur bestimmte Endungen
            if (!checkType(fn, types)) continue;
            String archive = getArchiveName(scanDate(fn));
            if (archive == null) continue;
            List<String> fns = files.get(archive);
            if (fns == null) files.put(archive, fns = new LinkedList());
            fns.add(fn);
        }
        return files;
    }
    
    /**
     * Counts keep files backwards from the newest month and removes whole groups while they fit.
     * For example, with newest groups of 20 and 30 and keep 25, the 20 go, then 5 names are cut
     * from the end of the 30. The cast relies on scan creating LinkedLists.
     */
    public void removeKeep(TreeMap<String,List<String>> fil, int keep) {
        while (keep>0 && fil.size()>0) {
            String key = fil.lastKey();
            LinkedList<String> list = (LinkedList)fil.get(key);
            if (list.size()>keep) {
                while (keep>0) {
                    list.removeLast();
                    keep--;
                }
                break;
            }
            keep = keep - list.size();
            fil.remove(key);
        }
    }
    
    public FileFilter(File source) throws ZipException {
        if (source == null || !source.isDirectory()) 
            throw new ZipException("source directory not found");
        dir = source;
    }
}
