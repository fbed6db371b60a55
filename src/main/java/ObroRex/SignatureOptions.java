/*
 * Holds signing settings. The alias, digest algorithm and UseDefaults flag are named string
 * settings kept through the inherited set and get; the certificates live in plain fields and in a
 * list.
 */
package ObroRex;

import java.util.Vector;

/**
 * How signatures are made: digest, alias, and the signing, private-key and encryption
 * certificates.
 */
class SignatureOptions extends BaseConnection {
  private final Vector<CertificateInfo> certificates = new Vector<CertificateInfo>();
  private CertificateInfo privateKeyCertificate;
  private CertificateInfo encryptionCertificate;

  public SignatureOptions(Object parent, Object owner) {
    super(owner);
  }

  public void setUseDefaults(boolean value) {
    set("UseDefaults", String.valueOf(value));
  }

  public void setDigestAlgorithm(String value) {
    set("DigestAlgorithm", value);
  }

  public String getAlias() {
    return get("Alias");
  }

  public void setAlias(String value) {
    set("Alias", value);
  }

  public Vector<CertificateInfo> getCertificates() {
    // The list itself is returned, so callers add to and read this same list.
    return certificates;
  }

  public void setPrivateKeyCertificate(CertificateInfo certificate) {
    this.privateKeyCertificate = certificate;
  }

  public void setEncryptionCertificate(CertificateInfo certificate) {
    this.encryptionCertificate = certificate;
  }
}
