/*
 * Feeds filterDownloads a listing of FTPFile objects. Some files already have local copies, and
 * the times sit around the age limit. The test also checks how getLocalFileName renames a .usr
 * file.
 */
package de.belvirex.adlm.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.belvirex.adlm.WorkDir;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.jupiter.api.Test;

class DownloadFilterTest
{
   static FTPFile file(String strName, long lSize, long lTime)
   {
      FTPFile file = new FTPFile();
      file.setName(strName);
      file.setSize(lSize);
      Calendar time = Calendar.getInstance();
      time.setTimeInMillis(lTime);
      file.setTimestamp(time);
      return file;
   }

   @Test
   void selectsNewNonEmptyDataFilesAndAlwaysTheStatusFile() throws Exception
   {
      WorkDir.reset();
      long lNow = System.currentTimeMillis();
      long lAge = lNow - 3600000;
      DownloadFilter filter = new DownloadFilter("Con 1");
      FTPFile done = file("done.dat", 5, lNow);
      FTPFile changed = file("changed.dat", 5, lNow);
      // done has a copy of the same size in the backup directory, and changed has a shorter one (4
      // bytes against 5) in the download directory. done is therefore skipped, while changed is
      // selected again.
      Files.write(Paths.get(DownloadFilter.getLocalBackupDir("Con 1"), DownloadFilter.getLocalFileName(done)), new byte[5]);
      Files.write(Paths.get(DownloadFilter.getLocalDownloadDir("Con 1"), DownloadFilter.getLocalFileName(changed)), new byte[4]);
      FTPFile[] arrListing = {file("#actual.sta", 0, 0), file("b0_work.dat", 5, lNow), file("$onl0.dat", 5, lNow),
         file("empty.dat", 0, lNow), file("old.dat", 5, lAge - 1), file("edge.dat", 5, lAge), done, changed,
         file("note.txt", 5, lNow), file("cam 1.usr", 5, lNow), file("b0_0001.DAT", 5, lNow)};

      List<String> selected = filter.filterDownloads(arrListing, lAge).stream().map(FTPFile::getName).toList();

      // #actual.sta is selected even though its size and time are 0. edge.dat, at exactly lAge, is
      // kept, while old.dat, one millisecond older, is dropped. b0_work.dat, $onl0.dat, empty.dat
      // and note.txt are left out, the upper-case .DAT passes, and the listing's order is kept.
      assertEquals(List.of("#actual.sta", "edge.dat", "changed.dat", "cam 1.usr", "b0_0001.DAT"), selected);
      // cam 1.usr becomes its timestamp's yyyyMMdd, an underscore, the name with the space turned
      // into an underscore, and .jpg.
      assertEquals(DateFormatFactory.create("yyyyMMdd").format(lNow) + "_cam_1.jpg", DownloadFilter.getLocalFileName(arrListing[9]));
   }
}
