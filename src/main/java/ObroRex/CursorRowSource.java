package ObroRex;

/**
 * The rows of a table read through a statement's cursor.
 */
public class CursorRowSource implements RowSource {
  private final QueryStatement statement;
  private final ResultCursor cursor;

  /**
   * Holds the statement with the cursor it gives; both are stored as passed.
   */
  public CursorRowSource(QueryStatement statement, ResultCursor cursor) {
    this.statement = statement;
    this.cursor = cursor;
  }
}
