package ObroRex;

/**
 * Lists the columns of one table (the rows of sys_tablecolumns); the request's writer gives the
 * table by its CatalogName, SchemaName and TableName inputs.
 */
public interface ViewLoader {
  /**
   * The column rows are written through the request.
   */
  void load(ConnectionContext connection, SourceLocation location, ResultRequest request) throws ProcessingException;
}
