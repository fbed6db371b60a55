package ObroRex;

/**
 * AES on one 16-byte block in place, under schedules kept as KeyScheduler keeps them.
 */
public class CipherCore {
  /** Keeps the {@code len} key bytes at {@code off}; returns the round count (10, 12 or 14). */
  public static int expandKey(byte[] key, int off, int len, int[] enc, int[] dec) {
    // The key range is copied first. 16 is the block size passed to KeyScheduler.
    return KeyScheduler.expandKey(java.util.Arrays.copyOfRange(key, off, off + len), 16, enc, dec);
  }

  public static void encryptBlock(byte[] b, int[] keys, int rounds) {
    // Only the first 16 bytes of b are transformed.
    KeyScheduler.encryptBlock(b, keys, rounds, 16);
  }

  public static void decryptBlock(byte[] b, int[] keys, int rounds) {
    KeyScheduler.decryptBlock(b, keys, rounds, 16);
  }
}
