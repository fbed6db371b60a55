package ObroRex;

/**
 * A stream's send credit (RFC 9000 §4.1): its limit less the bytes of the frames sent and not
 * lost. The receive limits are the connection's to enforce.
 */
public class StreamFlowController {
  private final long sendLimit;
  private long reserved;

  public StreamFlowController(QuicConnection connection, long streamId, long sendLimit, long receiveLimit, long receiveWindow) {
    this.sendLimit = sendLimit;
  }

  public long available() {
    // Clamped at zero because reserve can push reserved past the limit: with sendLimit 1000 and
    // 1200 reserved this gives 0, not -200.
    return Math.max(sendLimit - reserved, 0);
  }

  /** Takes n bytes of credit; a negative n gives them back. */
  public void reserve(long n) {
    reserved += n;
  }
}
