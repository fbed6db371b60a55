/*
 * Holds a DELETE's table and optional filter and writes them out through formatTable and the
 * expression formatter.
 */
package ObroRex;

/**
 * {@code DELETE FROM t [WHERE ...]}.
 */
public class DeleteStatement extends SqlStatement {
  private FilterExpression where;

  DeleteStatement(TableName table, FilterExpression where) {
    this.table = table;
    this.where = where;
  }

  @Override
  public SqlOperation getOperation() {
    return SqlOperation.DELETE;
  }

  public FilterExpression getWhere() {
    return where;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    sb.append("DELETE FROM ");
    formatTable(f, sb, table);
    // A null filter writes no WHERE, so the statement removes every row.
    if (where != null) {
      sb.append(" WHERE ");
      f.append(where, sb);
    }
  }
}
