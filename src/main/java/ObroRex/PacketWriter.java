package ObroRex;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes of a packet as its fields write them.
 */
class PacketWriter extends ByteArrayOutputStream {
  public void writeBytes(byte[] bytes, int count) {
    // Writes the first count bytes; a count past the array's length throws.
    write(bytes, 0, count);
  }
}
