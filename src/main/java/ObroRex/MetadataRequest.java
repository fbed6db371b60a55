package ObroRex;

/**
 * The table a statement reads, and the columns its criteria give a value by
 * {@code column = value} (comma-separated).
 */
public class MetadataRequest {
  private final String catalog;
  private final String schema;
  private final String table;
  private final String column;

  /**
   * The four parts are kept exactly as given, with no checks, so any of them may be null.
   */
  public MetadataRequest(String catalog, String schema, String table, String column) {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.column = column;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getTable() {
    return table;
  }

  /**
   * The column text as it was passed in.
   */
  public String getColumn() {
    return column;
  }
}
