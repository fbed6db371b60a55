package ObroRex;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One DER element (tag, length, content) of an encoding; expand parses its content into children.
 */
public class DerNode {
  private final byte[] b;
  private final int from;
  private final int tag;
  private final int start;
  private final int end;
  private List<DerNode> children;

  /** The first element of {@code encoding}. */
  public DerNode(byte[] encoding) {
    this(encoding, 0);
  }

  private DerNode(byte[] b, int pos) {
    this.b = b;
    from = pos;
    tag = b[pos++] & 0xff;
    int len = b[pos++] & 0xff;
    // In the long form the low 7 bits count the length bytes that follow: 0x82 0x01 0x00 is 256.
    if (len > 0x80) {
      int n = len & 0x7f;
      // Read unsigned; a length past the int range throws ArithmeticException.
      len = new BigInteger(1, Arrays.copyOfRange(b, pos, pos + n)).intValueExact();
      pos += n;
    }
    // Checked before any child is read, so a child never reads past the array.
    if (len < 0 || pos + len > b.length) {
      throw new DecodingException(446, "Error decoding: length past the end.");
    }
    start = pos;
    end = pos + len;
  }

  public void expand() {
    // Parsed once and kept; child and childCount need expand called first.
    if (children == null) {
      children = new ArrayList<>();
      // Each child starts where the previous one ends, until the content is used up.
      for (int pos = start; pos < end; pos = children.get(children.size() - 1).end) {
        children.add(new DerNode(b, pos));
      }
    }
  }

  public DerNode child(int i) {
    return children.get(i);
  }

  public int childCount() {
    return children.size();
  }

  public int getTag() {
    return tag;
  }

  public byte[] getContent() {
    return Arrays.copyOfRange(b, start, end);
  }

  /** The content from {@code skip} on (1 skips a BIT STRING's unused-bits octet). */
  public byte[] getBytes(int skip) {
    return Arrays.copyOfRange(b, start + skip, end);
  }

  /** The content from {@code skip} on as a signed integer. */
  public int getInt(int skip) {
    // Two's complement: content 0xff gives -1; intValue keeps only the low 32 bits.
    return new BigInteger(getBytes(skip)).intValue();
  }

  /** The whole element: tag, length and content. */
  public byte[] getRawBytes() {
    return Arrays.copyOfRange(b, from, end);
  }
}
