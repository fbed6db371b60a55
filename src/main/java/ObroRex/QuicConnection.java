package ObroRex;

/**
 * The QUIC connection (RFC 9000) that a TlsSession and its QuicStreams serve: it hands itself to
 * them, gives its state and flow-control limits, and hears the TLS events.
 */
public interface QuicConnection extends TlsCertificateListener, TlsExtensionListener {
  /**
   * QUIC versions are 32-bit unsigned values, which a long holds without a sign.
   */
  long getVersion();

  int getTlsVersion();

  boolean isClient();

  boolean isEstablished();

  /** 0 when a write that would block marks its stream blocked until an ack. */
  int getSendMode();

  Context getContext();

  long getSendWindowLimit();

  long getReceiveWindowLimit();

  long getConnectionSendWindow();

  RecoveryTimer getRecoveryTimer();

  void sendHandshakeData(byte[] data);

  void log(String message);

  void onStreamUnblocked(long streamId);

  /** The connection's own settings. */
  interface Context {
    TransportParameters getLocalParameters();
  }

  /** Loss recovery's timer (RFC 9002). */
  interface RecoveryTimer {
    long getTimeout(long now);
  }
}
