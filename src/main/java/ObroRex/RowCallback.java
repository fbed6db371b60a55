package ObroRex;

/**
 * Receives the rows a reader maps, after the query context they belong to.
 */
public interface RowCallback {
  /**
   * Called before the rows of that context reach onRow.
   */
  void onQueryContext(QueryContext context) throws DataException;

  /** The row is the writer's current row; the callback writes it. */
  void onRow(ResultWriter writer) throws DataException;
}
