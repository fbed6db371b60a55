package ObroRex;

import java.io.ByteArrayOutputStream;

/**
 * DER output: bytes written in order; wrap makes everything written so far the content of one element.
 * XmlWriter, EncodingBuffer and BerWriter are its other names.
 */
public class ByteWriter extends ByteArrayOutputStream {
  @Override
  public void write(byte[] b) {
    writeBytes(b);
  }

  /** Writes tag, DER length (short or long form) and content. */
  public void writeElement(int tag, byte[] content) {
    write(tag);
    int n = content.length;
    if (n < 0x80) {
      write(n);
    } else {
      // This is the number of bytes n needs. For n = 300: (39 - 23) / 8 = 2, so the length is
      // written 0x82 0x01 0x2C.
      int k = (39 - Integer.numberOfLeadingZeros(n)) / 8;
      write(0x80 | k);
      for (int i = k - 1; i >= 0; i--) {
        // write(int) keeps only the low 8 bits, so each pass emits one byte, highest first.
        write(n >>> (8 * i));
      }
    }
    writeBytes(content);
  }

  public void wrap(int tag) {
    // The content must be taken before reset empties the stream.
    byte[] content = toByteArray();
    reset();
    writeElement(tag, content);
  }

  public void append(byte[] b) {
    writeBytes(b);
  }

  public void setTag(int tag) {
    wrap(tag);
  }

  public void finish(int tag) {
    wrap(tag);
  }

  public byte[] toBytes() {
    return toByteArray();
  }

  /** Writes the dotted OID as an element of this tag; the first two arcs share one subidentifier. */
  public void writeOid(String dotted, int tag) {
    String[] arcs = dotted.split("\\.");
    ByteWriter content = new ByteWriter();
    for (int i = 1; i < arcs.length; i++) {
      // The first two arcs form one value, 40*a + b: 1.2.840 gives 42, then 840.
      long v = i == 1 ? 40 * Long.parseLong(arcs[0]) + Long.parseLong(arcs[1]) : Long.parseLong(arcs[i]);
      // Starts at the highest multiple of 7 below the bit length. v | 1 lets 0 still emit one
      // byte. 840 gives 0x86 0x48.
      for (int shift = (63 - Long.numberOfLeadingZeros(v | 1)) / 7 * 7; shift >= 0; shift -= 7) {
        // All bytes but the last of an arc carry the 0x80 continuation bit.
        content.write((int) (v >>> shift & 0x7f) | (shift > 0 ? 0x80 : 0));
      }
    }
    writeElement(tag, content.toByteArray());
  }
}
