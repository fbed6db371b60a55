package ObroRex;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the cipher engines, and itself a ChaCha20 keystream core (the JDK's): process XORs the
 * next 64 keystream bytes into a block.
 */
public class CipherEngine {
  private Cipher chacha;

  /**
   * An 8-byte IV becomes the 12-byte nonce 0x00000000 || IV, a 12-byte one is used as is; the JDK
   * runs 20 rounds only, and the nonce layout comes from the IV length, not {@code variant}.
   */
  public void init(byte[] key, byte[] iv, long counter, int rounds, int variant) throws CryptoException {
    // Any other round count fails before a cipher is made, because the JDK ChaCha20 runs 20 rounds
    // only.
    if (rounds != 20) {
      throw new CryptoException(1005, "Only 20 rounds are supported.");
    }
    byte[] nonce = new byte[12];
    // The IV is right-aligned in the nonce: an 8-byte IV leaves the first 4 bytes zero. An IV over
    // 12 bytes gives a negative offset, and arraycopy throws.
    System.arraycopy(iv, 0, nonce, 12 - iv.length, iv.length);
    try {
      chacha = Cipher.getInstance("ChaCha20");
      // Decrypt mode XORs the same keystream as encrypt mode. The counter is cast to int, so only
      // its low 32 bits count.
      chacha.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new ChaCha20ParameterSpec(nonce, (int) counter));
    } catch (GeneralSecurityException e) {
      // JDK failures, such as a key that is not 32 bytes, come out as a CryptoException.
      throw new CryptoException(e.toString());
    }
  }

  public void process(byte[] block) throws CryptoException {
    try {
      // This works in place, and the cipher keeps its keystream position, so each call continues
      // where the last one stopped.
      chacha.update(block, 0, block.length, block, 0);
    } catch (GeneralSecurityException e) {
      throw new CryptoException(e.toString());
    }
  }
}
