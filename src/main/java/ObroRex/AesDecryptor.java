package ObroRex;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * WinZip AES decryption: AES-CTR with a little-endian counter from 1, by the JDK's AES/ECB; the
 * keystream position carries over between calls.
 */
public class AesDecryptor {
  private final Cipher aes;
  private final byte[] counter = new byte[16];
  private final byte[] keyStream = new byte[16];
  /**
   * 16 means the keystream block is used up, so the first decrypt call makes a new block.
   */
  private int used = 16;

  public AesDecryptor(byte[] key) throws CryptoException {
    try {
      aes = Cipher.getInstance("AES/ECB/NoPadding");
      aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
    } catch (GeneralSecurityException e) {
      throw new CryptoException(e.toString());
    }
  }

  public int getBlockSize() {
    return 16;
  }

  /** Decrypts {@code len} bytes of {@code buf} at {@code off} in place. */
  public void decrypt(byte[] buf, int off, int len) {
    for (int i = off; i < off + len; i++) {
      if (used == 16) {
        // Adds one to the little-endian counter, carrying while a byte wraps to 0; the first block
        // therefore uses counter 1.
        for (int j = 0; j < 16 && ++counter[j] == 0; j++) {
        }
        try {
          aes.doFinal(counter, 0, 16, keyStream, 0);
        } catch (GeneralSecurityException e) {
          throw new CryptoException(e.toString());
        }
        used = 0;
      }
      // A call may end mid-block; the next call goes on with the unused keystream bytes.
      buf[i] ^= keyStream[used++];
    }
  }
}
