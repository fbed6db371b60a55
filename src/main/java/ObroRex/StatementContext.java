package ObroRex;

/**
 * The statement a reader runs and the writer it writes its rows to.
 */
public class StatementContext {
  private final ResultWriter writer;
  private final QueryStatement statement;

  /**
   * Both are stored as given; the reader takes its statement and its target writer from here.
   */
  public StatementContext(ResultWriter writer, QueryStatement statement) {
    this.writer = writer;
    this.statement = statement;
  }

  public ResultWriter getWriter() {
    return writer;
  }

  public QueryStatement getStatement() {
    return statement;
  }
}
