package ObroRex;

/**
 * A statement prepared to run on a connection.
 */
public class QueryStatement {
  protected final ConnectionContext context;
  private final Query query;

  public QueryStatement(ConnectionContext context, TableSource source) {
    this.context = context;
    this.query = source;
  }

  public Query getQuery() {
    return query;
  }

  public SourceLocation getParsedQuery() {
    return query.getLocation();
  }

  public TableName getTableName() {
    return getParsedQuery().getStatement().getTableName();
  }

  public void close() throws Exception {
  }
}
