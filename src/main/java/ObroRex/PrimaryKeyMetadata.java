package ObroRex;

/**
 * Describes a primary key column as a stage reports it.
 */
public class PrimaryKeyMetadata {
  private final RuntimeColumn column;
  /**
   * 1-based: the first column of a multi-column key has sequence 1.
   */
  private final int sequence;

  /** The key column and its 1-based position in the key. */
  public PrimaryKeyMetadata(RuntimeColumn column, int sequence) {
    this.column = column;
    this.sequence = sequence;
  }

  public RuntimeColumn getColumn() {
    return column;
  }

  public int getSequence() {
    return sequence;
  }
}
