package ObroRex;

/**
 * An entry of an archive.
 */
public interface FileItem {
  String getPath();

  void setPath(String path);

  long getSize();

  /**
   * A long holds any unsigned 32-bit value without a sign.
   */
  long getCrc();

  long getModifiedTime();

  int getAttributes();
}
