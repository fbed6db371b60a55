package ObroRex;

/**
 * A block cipher stream's state: the IV, the block being transformed, the buffer, the mode and
 * padding; subclasses transform {@code block} (or {@code buffer}) in a hook.
 */
public abstract class BlockCipherStream extends CipherEngine {
  protected byte[] iv;
  protected byte[] block;
  protected byte[] buffer;
  protected int mode;
  protected int padding;
  protected int feedbackBits;
  protected boolean ivRequired;
  protected boolean chained;
  protected boolean ready;
  protected boolean keyed;
  protected boolean keySet;
  protected boolean ivSet;

  protected BlockCipherStream(byte[] iv, int blockSize, int bufferSize, int mode, int padding, int feedbackBits) {
    // The array is kept, not copied, so later changes to it show here.
    this.iv = iv;
    // One block, transformed in place by processBlock or decodeBlock.
    this.block = new byte[blockSize];
    // Sized apart from the block; the two lengths need not match.
    this.buffer = new byte[bufferSize];
    this.mode = mode;
    this.padding = padding;
    this.feedbackBits = feedbackBits;
  }

  /** Transforms {@code block} in place. */
  protected void processBlock() throws Exception {
  }

  /** Transforms {@code block} in place, for streams that decode. */
  protected void decodeBlock() throws Exception {
  }
}
