package ObroRex;

/**
 * Holds a byte array that can be read and replaced as a whole.
 */
public interface ByteArraySource {
  byte[] getBytes();

  /**
   * Replaces the held array as a whole.
   */
  void setBytes(byte[] bytes);
}
