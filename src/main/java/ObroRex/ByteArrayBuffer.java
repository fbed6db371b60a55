package ObroRex;

import java.util.Arrays;

/**
 * A growable byte queue: bytes are appended at the end, and taken or removed from any range.
 */
public class ByteArrayBuffer extends CheckedBuffer {
  public void append(byte[] bytes) {
    writeBytes(bytes);
  }

  public void append(byte[] bytes, int offset, int length) {
    write(bytes, offset, length);
  }

  public void appendByte(int b) {
    write(b);
  }

  public void remove(int start, int length) {
    // Shifts the tail left over the removed range. start + length must not exceed count, or
    // arraycopy throws.
    System.arraycopy(buf, start + length, buf, start, count - start - length);
    count -= length;
  }

  /** Removes and returns the first bytes, at most max. */
  public byte[] take(int max) {
    // A max above count takes everything; a negative max throws NegativeArraySizeException.
    byte[] head = Arrays.copyOf(buf, Math.min(max, count));
    remove(0, head.length);
    return head;
  }
}
