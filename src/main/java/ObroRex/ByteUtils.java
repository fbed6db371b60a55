package ObroRex;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Byte array helpers.
 */
public class ByteUtils {
  /** A copy of the array; null stays null. */
  public static byte[] copy(byte[] b) {
    // A byte array's clone is a full copy of its contents.
    return b == null ? null : b.clone();
  }

  /** An empty byte array, shared. */
  public static final byte[] EMPTY_BYTES = new byte[0];

  /** The shared empty array, under its other name. */
  public static final byte[] EMPTY = EMPTY_BYTES;

  /** {@code len} bytes of {@code b} from {@code off}. */
  public static byte[] slice(byte[] b, int off, int len) {
    // A range past the end is padded with zeros. An off past the end throws.
    return Arrays.copyOfRange(b, off, off + len);
  }

  /** As slice. */
  public static byte[] copy(byte[] b, int off, int len) {
    return slice(b, off, len);
  }

  /** Writes {@code value} little-endian into {@code len} bytes of {@code dst} at {@code off}; bytes past the eighth are 0. */
  public static void putLong(long value, byte[] dst, int off, int len) {
    for (int i = 0; i < len; i++) {
      // With len 10, eight value bytes are followed by two zeros. With len below 8, the high bytes
      // are dropped.
      dst[off + i] = i < 8 ? (byte) (value >>> (8 * i)) : 0;
    }
  }

  public static boolean isNullOrEmpty(String s) {
    return StringUtil.isEmpty(s);
  }

  /** Equal contents, in constant time; null equals only null. */
  public static boolean areEqual(byte[] a, byte[] b) {
    // MessageDigest.isEqual takes the same time wherever the contents differ.
    return a == null ? b == null : b != null && MessageDigest.isEqual(a, b);
  }

  public static boolean matches(byte[] a, byte[] b) {
    return areEqual(a, b);
  }

  public static boolean sameBytes(byte[] a, byte[] b) {
    return areEqual(a, b);
  }

  /** The bytes as ISO-8859-1 text, one char a byte. */
  public static String toStringValue(byte[] b) {
    // Each byte becomes the char of the same value, 0 to 255, so no byte is lost.
    return new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
  }
}
