package ObroRex;

/**
 * An AEAD cipher's allowed sizes (bits), its key and nonce, and the factories of its sessions.
 */
public abstract class BaseAeadCipher {
  protected KeySpec[] keySpecs;
  protected KeySpec[] ivSpecs;
  protected KeySpec[] tagSpecs;
  protected int keyBits;
  protected int tagBits;
  protected int ivBits;
  protected int nonceBits;
  protected byte[] key;
  protected byte[] nonce;

  public BaseAeadCipher() throws CryptoException {
  }

  /**
   * The nonce size in bits, kept apart from ivBits.
   */
  public void setNonceBits(int bits) {
    nonceBits = bits;
  }

  /** The tag length in bytes. */
  public int getTagLength() {
    // tagBits of 128 gives 16 bytes.
    return tagBits / 8;
  }

  public void setKey(byte[] key) {
    this.key = key;
  }

  public void setNonce(byte[] nonce) {
    this.nonce = nonce;
  }

  public abstract AeadSession createEncryptor(byte[] key, byte[] iv, byte[] aad) throws CryptoException;

  public abstract AeadSession createDecryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag) throws CryptoException;

  public abstract void generateKey() throws CryptoException;

  public abstract void generateNonce() throws CryptoException;
}
