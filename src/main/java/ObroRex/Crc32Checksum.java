package ObroRex;

import java.util.zip.CRC32;

/**
 * CRC-32 (the zip checksum) of the bytes added.
 */
public class Crc32Checksum {
  private final CRC32 crc = new CRC32();

  /** Adds len bytes of b from off; a len below 1, as a read at the end of a stream gives, adds none. */
  public void update(byte[] b, int off, int len) {
    if (len > 0) {
      crc.update(b, off, len);
    }
  }

  public int getValue() {
    // CRC32 gives an unsigned 32-bit value in a long; the cast keeps its bits, so 0xFFFFFFFF comes
    // back as -1.
    return (int) crc.getValue();
  }
}
