package ObroRex;

/**
 * A block stream of an AEAD session: processBlock transforms the data, finish the last of it.
 */
public abstract class EncryptingBlockStream extends BlockCipherStream {
  protected boolean streaming;
  protected boolean authenticated;
  protected boolean finalizeOnClose;

  /**
   * The arguments pass unchanged to BlockCipherStream.
   */
  protected EncryptingBlockStream(byte[] iv, int blockSize, int bufferSize, int mode, int padding, int feedbackBits) {
    super(iv, blockSize, bufferSize, mode, padding, feedbackBits);
  }

  protected abstract void initialize() throws Exception;

  protected abstract void processBlock(byte[] in, int inOff, int len, byte[] out, int outOff) throws Exception;

  /**
   * Takes the final input and returns its output, whereas processBlock writes into the caller's
   * out buffer at outOff.
   */
  public abstract byte[] finish(byte[] in, int off, int len) throws Exception;
}
