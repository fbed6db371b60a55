package ObroRex;

/**
 * A WinZip AES key strength: 128, 192 or 256 bits (or the codes 1, 2, 3).
 */
public class AesKeyStrength {
  private final int keyBytes;

  public AesKeyStrength(int bits) {
    // Codes 1, 2, 3 give 16, 24, 32 bytes; 128, 192, 256 bits give the same.
    keyBytes = bits <= 3 ? 8 + 8 * bits : bits / 8;
  }

  /** The key length in bytes. */
  public int getKeyLength() {
    return keyBytes;
  }

  /** The salt length: half the key (8, 12 or 16 bytes). */
  public int getSaltLength() {
    return keyBytes / 2;
  }
}
