package ObroRex;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * The archive an extraction runs for: its items (FileItems), where entries go, progress and
 * reports.
 */
public interface ArchiveHandler {
  /**
   * The items, as FileItems, that the index arguments below refer to.
   */
  Vector getItems();

  long getSelectedSize();

  long getProcessedSize();

  void setProcessedSize(long size);

  boolean shouldMapPaths();

  String mapPath(String path);

  boolean hasBaseDir();

  String getBaseDir();

  boolean wantsData();

  /**
   * buffer holds size bytes from offset for the entry at index.
   */
  void sendData(int index, byte[] buffer, int offset, int size);

  void setPendingPath(String path);

  /** May replace name[0]; false declines the entry. */
  boolean resolveName(String[] name, int index, boolean isDirectory) throws IOException;

  void setStatus(int status);

  boolean isAborted();

  boolean shouldSetDates();

  void setAttributes(File file, int attributes) throws IOException;

  void finishItem(int index);

  String getDefaultName();

  void reportError(int code, String message);

  void reportFailure(String message, int code, int index, String path);
}
