package ObroRex;

import java.io.ByteArrayOutputStream;

/**
 * DER output: bytes written in order; wrap makes everything written so far the content of one element.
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
      int k = (39 - Integer.numberOfLeadingZeros(n)) / 8;
      write(0x80 | k);
      for (int i = k - 1; i >= 0; i--) {
        write(n >>> (8 * i));
      }
    }
    writeBytes(content);
  }

  public void wrap(int tag) {
    byte[] content = toByteArray();
    reset();
    writeElement(tag, content);
  }
}
