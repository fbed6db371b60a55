package ObroRex;

/**
 * Byte array helpers.
 */
public class ByteUtils {
  /** A copy of the array; null stays null. */
  public static byte[] copy(byte[] b) {
    return b == null ? null : b.clone();
  }
}
