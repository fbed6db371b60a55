/*
 * Holds the parts of a CREATE TABLE and writes them out in one pass: the head, the table through
 * formatTable, each column's clause from a fresh QuotingSqlDialect, then that dialect's key clause
 * inside the same parentheses.
 */
package ObroRex;

/**
 * {@code CREATE TABLE [IF NOT EXISTS] t (column type [PRIMARY KEY] [NOT NULL], ...)}; written out
 * with QuotingSqlDialect's column clauses.
 */
public class CreateTableStatement extends SqlStatement {
  private boolean ifNotExists;
  private ParameterList<ColumnDefinition> columns;

  CreateTableStatement(TableName table, boolean ifNotExists, ParameterList<ColumnDefinition> columns) {
    this.table = table;
    this.ifNotExists = ifNotExists;
    this.columns = columns;
  }

  @Override
  public SqlOperation getOperation() {
    return SqlOperation.UNKNOWN;
  }

  public boolean isIfNotExists() {
    return ifNotExists;
  }

  public Iterable<ColumnDefinition> getColumnDefinitions() {
    return columns;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    QuotingSqlDialect dialect = new QuotingSqlDialect();
    sb.append(ifNotExists ? "CREATE TABLE IF NOT EXISTS " : "CREATE TABLE ");
    formatTable(f, sb, table);
    sb.append(" (");
    try {
      // Empty before the first column, so ", " comes only between clauses; two columns give "a
      // INT, b TEXT".
      String sep = "";
      for (ColumnDefinition c : columns) {
        sb.append(sep).append(dialect.columnDefinition(c).trim());
        sep = ", ";
      }
      String key = dialect.primaryKeyClause(columns);
      // A null or empty key clause adds nothing, and the list ends after its last column.
      if (key != null && !key.isEmpty())
        sb.append(", ").append(key);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    sb.append(')');
  }
}
