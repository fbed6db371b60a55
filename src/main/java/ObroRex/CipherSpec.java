package ObroRex;

/**
 * A block cipher's sizes (bits), mode, padding and key, and the factories of its two engines.
 */
public abstract class CipherSpec {
  protected KeySizeRange[] keySizes;
  protected int keySize;
  protected int blockSize;
  protected int ivSize;
  protected int mode;
  protected int padding;
  protected byte[] keyBytes;

  public abstract CipherEngine createBlockCipherEngine(byte[] key, byte[] iv) throws CryptoException;

  public abstract CipherEngine createKeyedBlockCipher(byte[] key, byte[] iv) throws CryptoException;

  /** Keeps a copy of the key; its size must be one of keySizes. */
  public void setKey(byte[] key) throws CryptoException {
    // The first range that allows the bit length wins. The key is cloned, so later changes to the
    // caller's array do not reach it.
    for (KeySizeRange r : keySizes) {
      if (r.allows(key.length * 8)) {
        keyBytes = key.clone();
        // The size is kept in bits, so a 24-byte key gives 192.
        keySize = key.length * 8;
        return;
      }
    }
    // When no range allows the size, keyBytes and keySize keep their old values.
    throw new CryptoException(1005, "Invalid key size: " + key.length * 8 + " bits.");
  }

  /** Gives each of the 8 bytes at {@code off} odd parity, as a DES key needs. */
  protected void processKeyPart(byte[] key, int off) {
    for (int i = off; i < off + 8; i++) {
      // This works in place and needs off + 8 <= key.length. The low bit makes the count of ones
      // odd: 0x00 becomes 0x01, 0x03 becomes 0x02.
      key[i] = (byte) (key[i] & 0xfe | (Integer.bitCount(key[i] & 0xfe) + 1) & 1);
    }
  }

  /** Loads three key schedules into a cipher's keySchedules, in EDE order. */
  static void setKeys(int[][] keySchedules, int[] k1, int[] k2, int[] k3) {
    keySchedules[0] = k1;
    keySchedules[1] = k2;
    keySchedules[2] = k3;
  }
}
