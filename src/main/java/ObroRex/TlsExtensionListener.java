package ObroRex;

/**
 * Hears what a TLS handshake negotiated: the extensions and the session ticket.
 */
public interface TlsExtensionListener {
  /**
   * Given the cipher suite and ALPN protocol that go with the session ticket.
   */
  void onSessionTicket(String cipherSuite, String alpn);

  void onExtensionsReceived(String version, String unknownExtensions, String unavailableExtensions, int[] supportedExtensions,
      String[] ciphers, String[] hashes, String[] versions);
}
