/*
 * reset refuses to run outside a directory under target/. Otherwise it deletes everything below
 * the current directory, copies the listed language and image files from the project base
 * directory, and points XML at the settings folder.
 */
package de.belvirex.adlm;

import de.belvirex.adlm.xml.XML;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The scratch working directory of the tests (Surefire's, under target/): emptied and given the
 * shipped language files and images, as a fresh installation has them.
 */
public final class WorkDir
{
   private WorkDir()
   {}

   public static Path reset() throws IOException
   {
      Path work = Paths.get("").toAbsolutePath();
      // The deletion below works on the current directory, so a run started anywhere else stops
      // here.
      if (!work.toString().contains(File.separator + "target" + File.separator))
         throw new IllegalStateException("tests must run in a scratch directory under target/, not " + work);
      try (Stream<Path> all = Files.walk(work))
      {
         // Reverse order visits children before their parents, so each directory is already empty
         // when delete reaches it; the root itself is kept. The false that File.delete returns on
         // failure is ignored.
         all.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(work)).forEach(p -> p.toFile().delete());
      }
      // basedir must be set as a system property; without it Paths.get gets null and fails.
      Path base = Paths.get(System.getProperty("basedir"));
      for (String strFile : new String[] {"settings/german.xml", "settings/english.xml", "images/adlm.png",
         "images/logo.png", "images/add.gif", "images/sub.gif", "images/up.gif", "images/down.gif"})
      {
         Files.createDirectories(work.resolve(strFile).getParent());
         Files.copy(base.resolve(strFile), work.resolve(strFile), StandardCopyOption.REPLACE_EXISTING);
      }
      XML.setXmlDirectory("settings");
      return work;
   }
}
