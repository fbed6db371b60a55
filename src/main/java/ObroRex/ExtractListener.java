package ObroRex;

import java.io.OutputStream;

/**
 * What an archive reader asks while it extracts: which items are selected, where each entry's
 * bytes go, and the data it keeps by id.
 */
public interface ExtractListener {
  boolean isSelected(int index);

  OutputStream openEntryStream(int index, boolean filenameOnly);

  /**
   * The bytes of entry index are buffer[offset, offset + size).
   */
  void writeData(int index, byte[] buffer, int offset, int size);

  void finishEntry(int index, int crc);

  String getArchiveName(int extractMode);

  void putData(String id, byte[] data);

  byte[] getData(String id);
}
