package ObroRex;

/**
 * A statement prepared to run on a connection.
 */
public class QueryStatement implements RepositoryContext {
  protected final ConnectionContext context;
  private final Query query;
  private final StatementOptions options = new StatementOptions();
  /**
   * Made at the first getScope call and kept; the method is synchronized so concurrent callers get
   * the same scope.
   */
  private ScopeMap scope;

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

  /** The statement's options and marks; the same map as {@link #getParameters()}. */
  public StatementOptions getOptions() {
    return options;
  }

  public StatementOptions getParameters() {
    return options;
  }

  /** The options as a scope whose parent is that of the statement this one was started from. */
  @Override
  public synchronized ScopeMap getScope() {
    if (scope == null) {
      // ScopeMap.active() is read only here, so the parent is the scope active at the first call.
      scope = new ScopeMap(options, ScopeMap.active());
    }
    return scope;
  }

  /**
   * There is nothing to release here.
   */
  public void close() throws Exception {
  }
}
