package ObroRex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A truncated SHA-512 (FIPS 180-4 §5.3.6), SHA-512/t for the output length t in bits, run by the
 * JDK's MessageDigest. The JDK sets the initial hash value of each t itself, so the IVs that
 * subclasses write into {@code state} are not read.
 */
public class LongDigest {
  protected long[] state = new long[8];
  /** The output length in bits, under either name. */
  protected int digestBits;
  protected int digestLength;
  private MessageDigest md;

  public void reset() {
    md = null;
  }

  private MessageDigest md() {
    if (md == null) {
      try {
        // The larger of the two length fields names the algorithm, so 256 gives "SHA-512/256". The
        // instance is only created on first use.
        md = MessageDigest.getInstance("SHA-512/" + Math.max(digestBits, digestLength));
      } catch (NoSuchAlgorithmException e) {
        throw new CryptoException(1005, e.getMessage());
      }
    }
    return md;
  }

  public void update(byte[] b, int off, int len) {
    md().update(b, off, len);
  }

  /** The digest of all bytes given since the last reset; then resets. */
  public byte[] doFinal() {
    byte[] out = md().digest();
    // Dropping the instance means the next update starts a new digest.
    reset();
    return out;
  }

  protected void copyTo(LongDigest other) throws CloneNotSupportedException {
    System.arraycopy(state, 0, other.state, 0, 8);
    // The running digest is cloned, so the copy and this one continue independently of each other.
    other.md = md == null ? null : (MessageDigest) md.clone();
  }
}
