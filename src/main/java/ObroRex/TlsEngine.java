package ObroRex;

import java.util.Hashtable;

/**
 * Plain stand-in for a TLS 1.3 client in QUIC mode (RFC 9001), which exports the handshake and
 * application secrets and carries the transport parameters: no served package gives one and the
 * JDK's SSLEngine exports no secrets. Its settings are taken and dropped, connect and processInput
 * fail with code 1005, and it has no secrets.
 */
public class TlsEngine {
  /**
   * The constructor and the setters keep nothing, so settings made here have no effect.
   */
  public TlsEngine(boolean isClient, int options) {
  }

  public void setVersion(int version) {
  }

  public void setChannel(TlsChannel channel) {
  }

  public void setQuic(boolean quic) {
  }

  public void setOptions(int options) {
  }

  public void setCipherSuites(String suites) {
  }

  public void setKeyExchangeGroups(String groups) {
  }

  public void setServerName(String name) {
  }

  public void setTransportParameters(byte[] parameters) {
  }

  public void connect(TlsCertificateListener listener) {
    // Every connect fails with code 1005, so no handshake ever starts.
    throw new PacketException(1005, "TLS 1.3 engine not available");
  }

  /**
   * Incoming data fails the same way, with code 1005.
   */
  public void processInput(byte[] data) {
    throw new PacketException(1005, "TLS 1.3 engine not available");
  }

  public Hashtable getExtensions() {
    // A new empty table on each call.
    return new Hashtable();
  }

  public byte[] getPeerTransportParameters() {
    // This and every secret getter return null, so callers must handle null.
    return null;
  }

  public byte[] getClientHandshakeSecret() {
    return null;
  }

  public byte[] getServerHandshakeSecret() {
    return null;
  }

  public byte[] getClientAppSecret() {
    return null;
  }

  public byte[] getServerAppSecret() {
    return null;
  }

  public String getCipherSuite() {
    return null;
  }
}
