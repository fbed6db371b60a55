package ObroRex;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A growable byte queue: bytes are appended at the end and removed from any range.
 */
public class ByteArrayBuffer {
  private byte[] data = new byte[0];

  public void append(byte[] bytes) {
    int n = data.length;
    data = Arrays.copyOf(data, n + bytes.length);
    System.arraycopy(bytes, 0, data, n, bytes.length);
  }

  /** A copy of the queued bytes. */
  public byte[] getBytes() {
    return data.clone();
  }

  public int length() {
    return data.length;
  }

  public void clear() {
    data = new byte[0];
  }

  public void remove(int start, int count) {
    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
    out.write(data, 0, start);
    out.write(data, start + count, data.length - start - count);
    data = out.toByteArray();
  }
}
