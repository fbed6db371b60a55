package ObroRex;

/**
 * A block cipher stream whose key schedules are loaded into {@code keySchedules} by setupKeys; the
 * default transform runs them as triple DES (EDE) on {@code block}.
 */
public abstract class AbstractCipher extends BlockCipherStream {
  /**
   * One schedule per stage of the triple DES; setupKeys must fill all three before transform runs.
   */
  protected int[][] keySchedules = new int[3][];
  protected boolean keyInitialized;
  protected boolean cipherReady;

  protected AbstractCipher(byte[] iv, int blockSize, int bufferSize, int mode, int padding, int feedbackBits) {
    super(iv, blockSize, bufferSize, mode, padding, feedbackBits);
  }

  protected void setupKeys() throws Exception {
  }

  /**
   * Runs on the current block with the three schedules in stage order.
   */
  protected void transform() throws Exception {
    TripleDes.encryptBlock(block, keySchedules[0], keySchedules[1], keySchedules[2]);
  }
}
