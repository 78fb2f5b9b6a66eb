package de.belvirex.adlm.ftp;

import java.util.Comparator;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Ein Comparator fuer ^b0_0001.dat/^b0_0002.dat/^b0_0003.dat bis ^b3_9998.dat/^b3_9999.dat
 * 
 */

public class AdlMxRingComparator implements Comparator<FTPFile> {

    public boolean isIndexFile(FTPFile file) {
        if (file == null) {
            return false;
        }

        return file.getName().matches("\\^b[0-3]_[0-9]{4}\\.dat");
    }

    @Override
    public int compare(FTPFile f1, FTPFile f2) {
        int i1 = Integer.parseInt(f1.getName().substring(4, 8));
        int i2 = Integer.parseInt(f2.getName().substring(4, 8));

        // Forward distance from i2 to i1 modulo 10000. i1=2, i2=9998 gives 4, so 0002 sorts after
        // 9998. i1=9998, i2=2 gives 9996 > 5000, so 9998 sorts first.
        int delta = i1-i2+((i1<i2?10000:0));

        // ring buffer order: a distance above 5000 is treated as a wrap around

        return delta==0?0:(delta>5000?-1:1);
    }
}
