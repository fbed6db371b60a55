package ObroRex;

/**
 * A column reference, {@code [table.]column}. Binding sets the column's position in the row
 * ({@code index}) and how many query levels out that row is ({@code depth}).
 */
public class ColumnReference extends Element implements ColumnExpression {
  /**
   * -1 until binding gives the column a position.
   */
  int index = -1;
  /**
   * 0 is the query's own level; each step outward adds 1.
   */
  int depth;
  private boolean generated;

  public ColumnReference(String name) {
    this((TableReference) null, name);
  }

  /** A key of a name and a value, written as value.name. */
  public ColumnReference(String name, Object value) {
    // String.valueOf turns a null value into the table name "null".
    this(TableReference.builderForTable(String.valueOf(value)).build(), name);
  }

  /** A column of the request's table. */
  public ColumnReference(MetadataRequest request, String name) {
    // The request is not kept, so the column has no table qualifier.
    this((TableReference) null, name);
  }

  public ColumnReference(TableReference table, String name) {
    this.table = table;
    this.name = name;
  }

  /** A column output under an alias. */
  public ColumnReference(TableReference table, String name, String alias) {
    this(table, name);
    this.alias = alias;
  }

  /** A column output under an alias, with its type if known; generated when a rewrite made it. */
  public ColumnReference(TableReference table, String name, String alias, Integer dataType, boolean generated) {
    this(table, name);
    this.alias = alias;
    this.dataType = dataType;
    this.generated = generated;
  }

  public boolean isGenerated() {
    return generated;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    if (table != null)
      sb.append(f.identifier(table.getAlias() != null ? table.getAlias() : table.getTable())).append('.');
    // The output alias is not written here, only the column's own name.
    sb.append(f.identifier(name));
  }
}
