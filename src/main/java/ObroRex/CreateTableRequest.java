package ObroRex;

/**
 * A table to create: its name and column definitions, as SerializerFactory renders it to SQL.
 */
public class CreateTableRequest {
  private TableIdentifier table;
  private ParameterList<ColumnDefinition> columns;

  /**
   * The options are not kept; only the table and columns set afterwards are carried.
   */
  public CreateTableRequest(Object options) {
  }

  public void setTable(TableIdentifier table) {
    this.table = table;
  }

  public TableIdentifier getTable() {
    return this.table;
  }

  public void setColumns(ParameterList<ColumnDefinition> columns) {
    this.columns = columns;
  }

  public ParameterList<ColumnDefinition> getColumns() {
    return this.columns;
  }
}
