package ObroRex;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * The stream data limits among the QUIC transport parameters (RFC 9000 §18.2: ids 5, 6 and 7), as
 * id, length and value, each a variable-length integer; other parameters are skipped.
 */
public class TransportParameters {
  public long maxStreamDataBidiLocal;
  public long maxStreamDataBidiRemote;
  public long maxStreamDataUni;

  public byte[] encode() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    long[] values = {maxStreamDataBidiLocal, maxStreamDataBidiRemote, maxStreamDataUni};
    for (int i = 0; i < 3; i++) {
      ByteArrayOutputStream value = new ByteArrayOutputStream();
      writeVarint(value, values[i]);
      // The ids 5, 6 and 7 follow the order of values. The length prefix is the encoded value's
      // byte count, so the value is encoded first.
      writeVarint(out, 5 + i);
      writeVarint(out, value.size());
      out.writeBytes(value.toByteArray());
    }
    return out.toByteArray();
  }

  public void decode(byte[] data) {
    ByteBuffer in = ByteBuffer.wrap(data);
    while (in.hasRemaining()) {
      long id = readVarint(in);
      // end is where the next parameter starts. Jumping there skips unknown ids and any bytes a
      // value did not use.
      int end = (int) readVarint(in) + in.position();
      if (id == 5) {
        maxStreamDataBidiLocal = readVarint(in);
      } else if (id == 6) {
        maxStreamDataBidiRemote = readVarint(in);
      } else if (id == 7) {
        maxStreamDataUni = readVarint(in);
      }
      in.position(end);
    }
  }

  /** RFC 9000 §16: the top two bits of the first byte give the length, 1, 2, 4 or 8 bytes. */
  private static long readVarint(ByteBuffer in) {
    int first = in.get() & 0xff;
    long v = first & 0x3f;
    // The top two bits 0 to 3 give 1, 2, 4 or 8 bytes. For example, 0x40 0x25 reads as 37.
    for (int i = (1 << (first >> 6)) - 1; i > 0; i--) {
      v = (v << 8) | (in.get() & 0xff);
    }
    return v;
  }

  private static void writeVarint(ByteArrayOutputStream out, long v) {
    // k is the two-bit prefix: below 64 takes 1 byte, below 16384 takes 2, below 2^30 takes 4, and
    // anything else takes 8. For example, 300 is written 0x41 0x2c.
    int k = v < 0x40 ? 0 : v < 0x4000 ? 1 : v < 0x40000000 ? 2 : 3;
    for (int i = (1 << k) - 1; i >= 0; i--) {
      out.write((int) (v >>> (8 * i)) | (i == (1 << k) - 1 ? k << 6 : 0));
    }
  }
}
