package ObroRex;

/**
 * A data buffer of one type code for a file id and a reference, read and written in blocks.
 */
public class DataBufferBase {
  protected final Object fid;
  protected final Object ref;
  protected final int type;
  /**
   * Zero until setBlockSize is called; the constructor leaves it unset.
   */
  protected int blockSize;

  public DataBufferBase(Object fid, Object ref, int type) {
    this.fid = fid;
    this.ref = ref;
    this.type = type;
  }

  public void setBlockSize(int blockSize) {
    this.blockSize = blockSize;
  }
}
