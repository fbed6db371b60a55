/*
 * Holds the two values a STOP_SENDING frame carries: the stream ID and the application error code.
 */
package ObroRex;

/**
 * A STOP_SENDING frame (RFC 9000 §19.5).
 */
public class StopSendingFrame {
  public final long streamId;
  public final long errorCode;

  public StopSendingFrame(long streamId, long errorCode) {
    this.streamId = streamId;
    this.errorCode = errorCode;
  }
}
