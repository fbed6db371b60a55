/*
 * Holds the connection, statement, state store, query location, page provider and source writer
 * used for one query. The values are either set through setters or read from the named objects of
 * a ResultWriter.
 */
package ObroRex;

public class QueryContext {

  private ConnectionInfo connection;
  private QueryStatement statement;
  private StateStore stateStore;
  private ResultWriter context;
  private SourceLocation query;
  private PageProvider pageProvider;

  /**
   * Leaves every field null. Only connection, statement and query have setters, so the other
   * fields stay null here.
   */
  public QueryContext() {
  }

  public QueryContext(ResultWriter context) throws DataException {
    this.context = context;
    // Each object is looked up by a fixed key and cast without a check. An object of the wrong
    // type fails with ClassCastException.
    this.connection = (ConnectionInfo)this.context.getObject("connection");
    this.statement = (QueryStatement)this.context.getObject("statement");
    this.stateStore = (StateStore)this.context.getObject("statestore");
    this.query = (SourceLocation)this.context.getObject("query");
    this.pageProvider = (PageProvider)this.context.getObject("pageprovider");
  }

  public ConnectionInfo getConnection() {
    return(connection);
  }

  public void setConnection(ConnectionInfo connection) {
    this.connection = connection;
  }

  public StateStore getStateStore() {
    return(stateStore);
  }

  public QueryStatement getStatement() {
    return(statement);
  }

  public void setStatement(QueryStatement statement) {
    this.statement = statement;
  }

  public SourceLocation getQuery() {
    return(query);
  }

  public void setQuery(SourceLocation query) {
    this.query = query;
  }

  /** The writer the fields were read from, which the rows go to. */
  public ResultWriter getResultWriter() {
    return(context);
  }

  public PageProvider getPageProvider() {
    return(pageProvider);
  }

}
