package ObroRex;

/**
 * The block stream of an AEAD opening, which can start again under a new IV.
 */
public abstract class DecryptingBlockStream extends EncryptingBlockStream {
  protected DecryptingBlockStream(byte[] iv, int blockSize, int bufferSize, int mode, int padding, int feedbackBits) {
    super(iv, blockSize, bufferSize, mode, padding, feedbackBits);
  }

  /**
   * Implementations start a new opening under iv and aad, with a tag of tagLength.
   */
  public abstract void reset(byte[] iv, byte[] aad, byte[] unused, int tagLength) throws CryptoException;
}
