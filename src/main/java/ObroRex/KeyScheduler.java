package ObroRex;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Rijndael with 16-, 24- or 32-byte blocks: 16-byte blocks by the JDK's AES, wider ones by
 * bouncycastle's RijndaelEngine. A schedule keeps the key: its length, then one byte a word.
 */
public class KeyScheduler {
  /** Keeps the key in both schedules; returns the round count. */
  public static int expandKey(byte[] key, int blockSize, int[] enc, int[] dec) {
    // Both schedules get the same content: [0] is the key length, then one key byte per int. Each
    // array must hold key.length + 1 ints.
    for (int[] k : new int[][] {enc, dec}) {
      k[0] = key.length;
      for (int i = 0; i < key.length; i++) {
        // The byte is stored sign-extended. run casts it back to a byte, which restores it
        // exactly.
        k[i + 1] = key[i];
      }
    }
    // Worked examples: a 16-byte key and 16-byte block give 10 rounds, a 32-byte key gives 14, and
    // a 24-byte block with a 16-byte key gives 12.
    return Math.max(key.length, blockSize) / 4 + 6;
  }

  public static void encryptBlock(byte[] b, int[] keys, int rounds, int blockSize) {
    run(true, b, keys, blockSize);
  }

  /**
   * This encrypts, the same as encryptBlock.
   */
  public static void transformBlock(byte[] b, int[] keys, int rounds, int blockSize) {
    run(true, b, keys, blockSize);
  }

  public static void decryptBlock(byte[] b, int[] keys, int rounds, int blockSize) {
    run(false, b, keys, blockSize);
  }

  private static void run(boolean encrypt, byte[] b, int[] keys, int blockSize) {
    byte[] key = new byte[keys[0]];
    for (int i = 0; i < key.length; i++) {
      key[i] = (byte) keys[i + 1];
    }
    // Blocks other than 16 bytes go to RijndaelEngine, whose size is given in bits. Each call
    // transforms one block in place.
    if (blockSize != 16) {
      RijndaelEngine rijndael = new RijndaelEngine(blockSize * 8);
      rijndael.init(encrypt, new KeyParameter(key));
      rijndael.processBlock(b, 0, b, 0);
      return;
    }
    try {
      Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
      aes.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
      // Only the first 16 bytes of b are transformed, in place, with no padding.
      aes.doFinal(b, 0, 16, b, 0);
    } catch (GeneralSecurityException e) {
      throw new CryptoException(e.toString());
    }
  }
}
