package ObroRex;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.Vector;
import org.bouncycastle.openpgp.PGPKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;

/**
 * One decoded key message: a public or secret key ring, or a revocation signature, read by
 * bouncycastle's OpenPGP packet parser.
 */
public class KeyPacket {
  final Object message;

  KeyPacket(Object message) {
    this.message = message;
  }

  /** Decodes the key rings and signatures in the first {@code len} bytes; errors go to {@code errors}. */
  public static void decodeAll(byte[] data, int len, Vector out, boolean trustAll, ErrorList errors) {
    try {
      JcaPGPObjectFactory factory = new JcaPGPObjectFactory(new ByteArrayInputStream(data, 0, len));
      // Packets other than key rings and signature lists are skipped.
      for (Object o = factory.nextObject(); o != null; o = factory.nextObject()) {
        if (o instanceof PGPKeyRing || o instanceof PGPSignatureList) {
          out.add(new KeyPacket(o));
        }
      }
    } catch (Exception e) {
      errors.add(PacketException.getErrorText(e));
    }
  }

  public boolean isRevocation() {
    // A signature list is taken to be a revocation.
    return message instanceof PGPSignatureList;
  }

  public boolean isSecret() {
    return message instanceof PGPSecretKeyRing;
  }

  /** Appends the primary key's user ids, separated by ", ". */
  public void getUserIds(CheckedBuffer out) {
    // Revocations carry no user ids, so nothing is appended for them.
    if (message instanceof PGPKeyRing) {
      Iterator<String> ids = ((PGPKeyRing) message).getPublicKey().getUserIDs();
      while (ids.hasNext()) {
        out.append(ids.next());
        // The separator goes only between ids, never after the last one.
        if (ids.hasNext()) {
          out.append(", ");
        }
      }
    }
  }
}
