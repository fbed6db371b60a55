package ObroRex;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A certificate and, when one goes with it, its private key.
 */
class CertificateInfo {
  public final X509Certificate certificate;
  /**
   * Null when only the certificate is known; check with hasPrivateKey.
   */
  public final PrivateKey privateKey;

  public CertificateInfo(X509Certificate certificate, PrivateKey privateKey) {
    this.certificate = certificate;
    this.privateKey = privateKey;
  }

  public boolean hasPrivateKey() {
    return privateKey != null;
  }
}
