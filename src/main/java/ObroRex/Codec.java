package ObroRex;

import java.nio.charset.StandardCharsets;

/**
 * Byte-text conversion with 8 bits a char (ISO-8859-1), so text made from bytes turns back into
 * the same bytes.
 */
public class Codec {
  /**
   * ISO-8859-1 maps each byte to one char from 0 to 255, so the round trip is exact. The bits
   * argument is not read.
   */
  public static char[] convert(int bits, byte[] bytes) {
    return new String(bytes, StandardCharsets.ISO_8859_1).toCharArray();
  }

  public static byte[] convertBack(int bits, char[] chars) {
    // A char above 255 has no ISO-8859-1 byte, so getBytes writes '?' for it.
    return new String(chars).getBytes(StandardCharsets.ISO_8859_1);
  }

  public static String toText(char[] chars) {
    return new String(chars);
  }

  public static char[] toChars(String text) {
    return text.toCharArray();
  }
}
