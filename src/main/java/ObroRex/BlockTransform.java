/*
 * Runs one 8-byte block through the JDK's DES in ECB mode without padding, encrypting in forward
 * and decrypting in inverse, and writes the result back into the same state array. A new Cipher is
 * created and initialised on every call.
 */
package ObroRex;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Single DES (the JDK's) on a block held as two little-endian ints, under a DesKeySchedule.
 */
public class BlockTransform {
  public static void forward(int[] state, int[] schedule) {
    run(Cipher.ENCRYPT_MODE, state, schedule);
  }

  public static void inverse(int[] state, int[] schedule) {
    run(Cipher.DECRYPT_MODE, state, schedule);
  }

  private static void run(int opmode, int[] state, int[] schedule) {
    byte[] b = new byte[8];
    byte[] key = new byte[8];
    for (int i = 0; i < 8; i++) {
      // Block bytes are read little-endian from the two ints; for example, state[0] = 0x04030201
      // gives b[0..3] = 01 02 03 04. Key bytes are read big-endian from the first two schedule
      // ints, so schedule[0] = 0x01020304 gives key[0..3] = 01 02 03 04.
      b[i] = (byte) (state[i / 4] >>> (8 * (i % 4)));
      key[i] = (byte) (schedule[i / 4] >>> (24 - 8 * (i % 4)));
    }
    try {
      Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
      des.init(opmode, new SecretKeySpec(key, "DES"));
      des.doFinal(b, 0, 8, b, 0);
    } catch (GeneralSecurityException e) {
      // Any failure to get or initialise the JDK cipher is rethrown as an unchecked
      // CryptoException carrying the original message.
      throw new CryptoException(e.toString());
    }
    for (int i = 0; i < 2; i++) {
      // Packs the result back in the same little-endian order it was read in, so forward followed
      // by inverse with the same schedule restores the original state.
      state[i] = b[4 * i] & 0xff | (b[4 * i + 1] & 0xff) << 8 | (b[4 * i + 2] & 0xff) << 16 | (b[4 * i + 3] & 0xff) << 24;
    }
  }
}
