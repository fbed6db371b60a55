package ObroRex;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A FilenameFilter based on a wildcard
 */
class WildcardFilenameFilter implements FilenameFilter {
   private String pattern = "*";

   public WildcardFilenameFilter() {}

   /**
    * Create a new filter on the specified wildcard pattern
    */
   public WildcardFilenameFilter(String pattern) {
      this.pattern = pattern;
   }

   /**
    * Tests if a specified file should be included in a file list.
    *
    * @param  dir   the directory in which the file was found.
    * @param  name  the name of the file.
    * @return <code>true</code> if and only if the name should be
    * included in the file list; <code>false</code> otherwise.
    */
   @Override
   public boolean accept(File dir, String name) {
      // Only regular files match; directories are rejected even when the name fits the pattern.
      File f = new File(dir.getAbsolutePath(), name);
      return f.isFile() && PathUtil.matchesWildcard(name, pattern);
   }
}
