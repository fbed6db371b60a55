package ObroRex;

import java.util.Iterator;
import java.util.Vector;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPKeyRing;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;

/**
 * One key of a key ring: the public and secret messages merged into it.
 */
public class PgpKey {
  /**
   * Public and secret messages share this list, kept in the order they were added.
   */
  private final Vector<KeyPacket> messages = new Vector<>();
  private KeyringListener listener;
  private String secretKeyPath;

  public void addMessage(KeyPacket message) {
    messages.add(message);
  }

  public void addSecretMessage(KeyPacket message) {
    messages.add(message);
  }

  public void setListener(KeyringListener listener) {
    this.listener = listener;
  }

  public void setSecretKeyPath(String path) {
    secretKeyPath = path;
  }

  /** Whether one of its user ids contains {@code id}, ignoring case, or is the list getUserIds gives. */
  public boolean matchesUserId(String id) {
    for (KeyPacket m : messages) {
      CheckedBuffer ids = new CheckedBuffer();
      m.getUserIds(ids);
      // The whole user-id text may equal id, or contain it ignoring case.
      if (ids.textEquals(id) || ids.getText().toLowerCase().contains(id.toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  /** Whether the hex id of one of its keys ends with {@code id} (a leading 0x ignored). */
  public boolean matchesKeyId(String id) {
    // Upper-cased and with any leading 0X dropped, so 0xabcd and ABCD look for the same suffix.
    String suffix = id.toUpperCase().replaceFirst("^0X", "");
    for (KeyPacket m : messages) {
      if (m.message instanceof PGPKeyRing) {
        for (Iterator<PGPPublicKey> keys = ((PGPKeyRing) m.message).getPublicKeys(); keys.hasNext(); ) {
          // Key ids print as 16 hex digits with leading zeros. Key id 0x00000000ABCD1234 prints as
          // 00000000ABCD1234, which ends with 1234 and ABCD1234.
          if (!suffix.isEmpty() && String.format("%016X", keys.next().getKeyID()).endsWith(suffix)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /** Checks both direct-key signatures against the primary public key. */
  public boolean verify(PgpSignature signature, PgpSignature other) {
    PGPPublicKey key = null;
    for (KeyPacket m : messages) {
      // Only the first key ring's primary public key is used; later rings are passed over.
      if (key == null && m.message instanceof PGPKeyRing) {
        key = ((PGPKeyRing) m.message).getPublicKey();
      }
    }
    if (key == null) {
      // With no key ring there is nothing to check against, so this throws instead of returning
      // false.
      throw new PacketException(114, "No public key to verify with.");
    }
    try {
      for (PgpSignature s : new PgpSignature[] {signature, other}) {
        s.signature.init(new JcaPGPContentVerifierBuilderProvider().setProvider(new BouncyCastleProvider()), key);
        // Both signatures must verify; the first that fails returns false without checking the
        // other.
        if (!s.signature.verifyCertification(key)) {
          return false;
        }
      }
      return true;
    } catch (Exception e) {
      // Errors from initialising or checking become PacketException. A signature that simply does
      // not match returns false.
      throw new PacketException(e);
    }
  }

  /** Its key ids and user ids, one message a line. */
  @Override
  public String toString() {
    CheckedBuffer b = new CheckedBuffer();
    for (KeyPacket m : messages) {
      if (m.message instanceof PGPKeyRing) {
        // Only key-ring messages are listed: sec or pub, then the primary key id in 16 hex digits.
        b.append(String.format("%s %016X ", m.isSecret() ? "sec" : "pub", ((PGPKeyRing) m.message).getPublicKey().getKeyID()));
        m.getUserIds(b);
        b.append("\r\n");
      }
    }
    return b.getText();
  }
}
