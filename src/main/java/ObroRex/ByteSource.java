package ObroRex;

import java.io.IOException;

/**
 * A source of bytes read in order.
 */
public interface ByteSource {
  /** The next byte (0-255), or -1 at the end. */
  int readByte() throws IOException;

  /** Reads up to len bytes into dst at pos; returns the count, or -1 at the end. */
  int read(byte[] dst, int pos, int len);
}
