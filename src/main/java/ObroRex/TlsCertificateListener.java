package ObroRex;

/**
 * Hears a TLS handshake: its data, flights, messages, errors and end, and the peer's certificate
 * to verify (valid[0] carries the verdict).
 */
public interface TlsCertificateListener {
  void onHandshakeData(byte[] data);

  void onError(PacketException exception);

  void onHandshakeComplete();

  void onHandshakeFlight(boolean beforeNegotiated);

  void onCertificateRequested();

  void onMessage(String message);

  /**
   * valid is a one-element out array, and the listener writes its verdict to valid[0].
   */
  void verifyCertificate(byte[] cert, String hostName, String ip, String algorithm, boolean[] valid);

  /**
   * Reports the verdict the same way, through valid[0].
   */
  void onCertificateVerify(String signatureAlgorithm, byte[] cert, String message, String certAlgorithm, String detail, boolean[] valid);
}
