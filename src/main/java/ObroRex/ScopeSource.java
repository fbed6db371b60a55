package ObroRex;

/**
 * A source that reads rows in batches and pushes each to its listeners.
 */
interface ScopeSource {
  /** The most rows one batch reads. */
  int getLimit() throws Exception;

  /** Reads the next batch: false once there are no more rows. */
  boolean advance() throws Exception;

  /**
   * Describes the rows that newRow sinks receive.
   */
  RowType getRowType();

  /** A sink for one row of the given change type. */
  RowSink newRow(String changeType) throws Exception;

  /**
   * Listeners receive each row the source pushes.
   */
  void addListener(RowSink row);
}
