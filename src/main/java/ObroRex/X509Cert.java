package ObroRex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A certificate as its DER bytes, pinned by their SHA-256 digest.
 */
public class X509Cert {
  private final byte[] der;

  public X509Cert(byte[] der) {
    // The array is kept as given, not copied.
    this.der = der;
  }

  /** The SHA-256 digest of the DER bytes; none without bytes. */
  public byte[] getDigest() {
    try {
      // Empty bytes give the same empty array back, not the digest of nothing; null bytes fail
      // here.
      return der.length == 0 ? der : MessageDigest.getInstance("SHA-256").digest(der);
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide SHA-256, so this is not expected.
      throw new CryptoException(e.toString());
    }
  }
}
