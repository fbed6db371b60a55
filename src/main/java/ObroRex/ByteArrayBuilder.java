package ObroRex;

import java.io.ByteArrayOutputStream;

/**
 * A sink that keeps the bytes written to it in memory.
 */
public class ByteArrayBuilder extends ByteArrayOutputStream implements ByteSink {
  public void append(byte[] data, int offset, int length) {
    write(data, offset, length);
  }

  /**
   * Status and header are dropped, so only body bytes are kept.
   */
  @Override
  public void onStatus(int status, String reason) {
  }

  @Override
  public void onHeader(byte[] header) {
  }

  @Override
  public void writeRaw(byte[] data) {
    write(data, 0, data.length);
  }

  @Override
  public byte[] toBytes() {
    // A copy, so later writes do not change the returned array.
    return toByteArray();
  }
}
