package ObroRex;

import java.io.File;
import java.util.Vector;
import org.bouncycastle.gpg.keybox.KeyBlob;
import org.bouncycastle.gpg.keybox.PublicKeyRingBlob;
import org.bouncycastle.gpg.keybox.jcajce.JcaKeyBoxBuilder;

/**
 * Reads the public key rings of a GnuPG keybox (pubring.kbx) with bouncycastle.
 */
public class KeyboxLoader {
  private final Vector messages = new Vector();
  private KeyringListener listener;

  /** Whether the path is a .kbx file or a folder holding pubring.kbx. */
  public static boolean isKeyboxPath(String path) {
    // Either test is enough. A path ending in ".kbx" in any case need not exist.
    return path.toLowerCase().endsWith(".kbx") || new File(path, "pubring.kbx").isFile();
  }

  public void setListener(KeyringListener listener) {
    this.listener = listener;
  }

  public void load(byte[] data) {
    try {
      for (KeyBlob blob : new JcaKeyBoxBuilder().build(data).getKeyBlobs()) {
        // Blobs that are not public key rings are skipped.
        if (blob instanceof PublicKeyRingBlob) {
          messages.add(new KeyPacket(((PublicKeyRingBlob) blob).getPGPPublicKeyRing()));
        }
      }
    } catch (Exception e) {
      // A bad keybox is reported as code 117. With no listener it is dropped, and rings read
      // before the failure stay.
      if (listener != null) {
        listener.onError(117, PacketException.getErrorText(e));
      }
    }
  }

  public Vector getMessages() {
    // This is the live vector, so rings from successive loads add up.
    return messages;
  }
}
