package ObroRex;

import java.util.Arrays;

/**
 * A STREAM frame (RFC 9000 §19.8): data of a stream at an offset, perhaps its last.
 */
public class QuicFrame {
  public final long streamId;
  public final long offset;
  public final byte[] data;
  private boolean fin;

  public QuicFrame(long streamId, long offset, int length, byte[] data, boolean fin) {
    this.streamId = streamId;
    this.offset = offset;
    // Only the first length bytes are copied, so later changes to the caller's array do not reach
    // the frame. A length above data.length pads with zeros.
    this.data = Arrays.copyOf(data, length);
    this.fin = fin;
  }

  public boolean isFin() {
    return fin;
  }

  public void setFin(boolean fin) {
    this.fin = fin;
  }

  /** Whether the frame carries its offset: only one other than 0 is sent. */
  public boolean hasOffset() {
    // RFC 9000 lets the offset field be left out when it is 0.
    return offset != 0;
  }
}
