package ObroRex;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;

/**
 * File, buffer and format-table helpers.
 */
public class FileUtils {
  /** Copies a file, replacing the target; a failure is unchecked. */
  public static void copy(File from, File to) {
    try {
      // Without REPLACE_EXISTING an existing target would throw FileAlreadyExistsException.
      Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      // Wrapped unchecked, so callers need no throws clause; the IOException is kept as the cause.
      throw new UncheckedIOException(e);
    }
  }

  /** Settles a buffer after an append: a ByteArrayBuffer keeps its bytes in order, so nothing is left to do. */
  public static void process(ByteArrayBuffer buffer) {
  }

  /** Registers a layout under its request:field key. */
  public static void addFormat(Hashtable formats, String key, String format) {
    // A second put under the same key replaces the earlier layout; Hashtable throws
    // NullPointerException on a null key or format.
    formats.put(key, format);
  }
}
