package ObroRex;

/**
 * The table a query reads, as a column lookup needs it.
 */
public class SchemaLookup {
  private final TableName table;

  /**
   * Package-private, so lookups are made only within ObroRex.
   */
  SchemaLookup(TableName table) {
    this.table = table;
  }

  public String getCatalog() {
    // Each getter reads the table anew rather than keeping a copy.
    return table.getCatalog();
  }

  public String getSchema() {
    return table.getSchema();
  }

  public String getTable() {
    return table.getName();
  }
}
