package ObroRex;

import java.util.Arrays;

/**
 * One DER element (tag, length, content). It is parsed once all its bytes are at hand; an element
 * set absent writes nothing.
 */
public class Asn1Element extends EncodableObject {
  public int tag;
  public boolean complete;
  protected byte[] content = new byte[0];
  private boolean present = true;

  public Asn1Element(int tag) {
    this.tag = tag;
  }

  public void setTag(int tag) {
    this.tag = tag;
  }

  public boolean isPresent() {
    return present;
  }

  public void setPresent(boolean present) {
    this.present = present;
  }

  public byte[] getContent() {
    return content;
  }

  /** Reads the element at pos and returns the position after it, or pos while its bytes are incomplete. */
  public int parse(byte[] buf, int pos) {
    // The tag and the first length byte are needed before anything else.
    if (pos + 2 > buf.length) {
      return pos;
    }
    int n = buf[pos + 1] & 0xff;
    int at = pos + 2;
    // Long form: the low seven bits count the big-endian length bytes that follow, e.g. 82 01 00
    // gives 256.
    if (n >= 0x80) {
      int k = n & 0x7f;
      if (at + k > buf.length) {
        return pos;
      }
      for (n = 0; k > 0; k--) {
        n = (n << 8) | (buf[at++] & 0xff);
      }
    }
    // Content not all here yet: nothing is consumed and the element is left unchanged.
    if (at + n > buf.length) {
      return pos;
    }
    tag = buf[pos] & 0xff;
    // The content is copied, so later changes to buf leave it unchanged.
    setContent(Arrays.copyOfRange(buf, at, at + n));
    complete = true;
    return at + n;
  }

  protected void setContent(byte[] content) {
    this.content = content;
  }

  public void write(ByteWriter out) {
    if (present) {
      out.writeElement(tag, content);
    }
  }
}
