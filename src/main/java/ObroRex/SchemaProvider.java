package ObroRex;

/**
 * Lists the schemas of a connection into the request's writer, one row each.
 */
public interface SchemaProvider {
  /**
   * Rows go to request.getResultWriter(), which also holds the listing's restrictions.
   */
  void initialize(ConnectionContext connection, SourceLocation table, SchemaRequest request) throws DataException;
}
