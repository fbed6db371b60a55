package ObroRex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens the local files procedures write.
 */
public class FileStreams {
  /** mode 1 appends to the file; any other mode (2) creates it or overwrites it. */
  public static OutputStream openOutputStream(ResultWriter writer, String path, int mode) throws DataException {
    try {
      // Only mode 1 appends; every other value, not just 2, truncates an existing file.
      return new FileOutputStream(path, mode == 1);
    } catch (IOException e) {
      throw new DataException("The file '" + path + "' could not be opened for writing: " + e.getMessage(), e);
    }
  }
}
