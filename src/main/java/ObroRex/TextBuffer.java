package ObroRex;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Text kept as bytes in a chosen encoding, so lengths and positions count bytes.
 */
public class TextBuffer extends CheckedBuffer {
  public static boolean areEqual(byte[] a, byte[] b) {
    return ByteUtils.areEqual(a, b);
  }

  public void setEncoding(String encoding) {
    // An unknown encoding name throws from Charset.forName.
    charset = Charset.forName(encoding);
  }

  /** The bytes from {@code from} up to {@code to}. */
  public byte[] getBytes(int from, int to) {
    // to is exclusive; a to past the buffer's length pads with zeros, and from greater than to
    // throws.
    return Arrays.copyOfRange(buf, from, to);
  }

  public void append(byte[] b) {
    writeBytes(b);
  }
}
