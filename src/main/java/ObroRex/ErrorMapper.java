package ObroRex;

/**
 * Hands every failure of the stages below on as a DataException, so the driver reports it with
 * its message (GitHub's, for API errors) whatever the layer it came from.
 */
public class ErrorMapper extends BaseMetadataConnection {
  public ErrorMapper(ConnectionInfo info, ExecutionStage next) {
    super(info, next);
  }

  /**
   * A DataException passes through as it is. Others are wrapped with their message, or with
   * toString when the message is null, and keep the original as their cause.
   */
  static DataException map(Exception e) {
    if (e instanceof DataException) {
      return (DataException) e;
    }
    String message = e.getMessage();
    return new DataException(message == null ? e.toString() : message, e);
  }

  @Override
  public ResultCursor execute(RepositoryContext context, QueryOptions options, int limit) throws Exception {
    try {
      return super.execute(context, options, limit);
    } catch (Exception e) {
      // Only execute, filterTables and filterColumns are mapped here.
      throw map(e);
    }
  }

  @Override
  public TableMetadata[] filterTables(String catalog, String schema, String table, String[] types) throws Exception {
    try {
      return super.filterTables(catalog, schema, table, types);
    } catch (Exception e) {
      throw map(e);
    }
  }

  @Override
  public RuntimeColumn[] filterColumns(String catalog, String schema, String table, String column) throws Exception {
    try {
      return super.filterColumns(catalog, schema, table, column);
    } catch (Exception e) {
      throw map(e);
    }
  }
}
