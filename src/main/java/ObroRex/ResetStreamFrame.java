/*
 * Holds one QUIC RESET_STREAM frame's stream ID, error code and final size, fixed at construction.
 */
package ObroRex;

/**
 * A RESET_STREAM frame (RFC 9000 §19.4).
 */
public class ResetStreamFrame {
  public final long streamId;
  public final long errorCode;
  public final long finalSize;

  public ResetStreamFrame(long streamId, long errorCode, long finalSize) {
    this.streamId = streamId;
    this.errorCode = errorCode;
    this.finalSize = finalSize;
  }
}
