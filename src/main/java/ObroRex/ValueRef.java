package ObroRex;

/**
 * The values a query-valued function gives: a column of its query's rows, with the column's
 * metadata once the rows are known (null before).
 */
public class ValueRef {
  private final int column;
  /**
   * May be null until the query's rows are known.
   */
  private final RuntimeColumn metadata;

  public ValueRef(int column, RuntimeColumn metadata) {
    this.column = column;
    this.metadata = metadata;
  }

  public int getColumn() {
    return column;
  }

  public RuntimeColumn getMetadata() {
    return metadata;
  }
}
