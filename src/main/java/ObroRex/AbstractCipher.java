package ObroRex;

/**
 * A block cipher stream whose key schedules are loaded into {@code engine} by setupKeys; the
 * default transform runs them as triple DES (EDE) on {@code block}.
 */
public abstract class AbstractCipher extends BlockCipherStream {
  protected int[][] engine = new int[3][];
  protected boolean keyInitialized;
  protected boolean cipherReady;

  protected AbstractCipher(byte[] iv, int blockSize, int bufferSize, int mode, int padding, int feedbackBits) {
    super(iv, blockSize, bufferSize, mode, padding, feedbackBits);
  }

  protected void setupKeys() throws Exception {
  }

  protected void transform() throws Exception {
    TripleDes.encryptBlock(block, engine[0], engine[1], engine[2]);
  }
}
