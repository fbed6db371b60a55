/*
 * Holds an UPDATE's target table, SET list and optional WHERE filter, reports its operation as
 * UPDATE, and writes itself back as SQL through the formatter.
 */
package ObroRex;

/**
 * {@code UPDATE t SET c = expr, ... [WHERE ...]}; each assignment is a SpecialElement.
 */
public class UpdateStatement extends SqlStatement {
  private ParameterList<Element> values;
  private FilterExpression where;

  UpdateStatement(TableName table, ParameterList<Element> values, FilterExpression where) {
    this.table = table;
    this.values = values;
    this.where = where;
  }

  @Override
  public SqlOperation getOperation() {
    return SqlOperation.UPDATE;
  }

  public ParameterList<Element> getValues() {
    return values;
  }

  public FilterExpression getWhere() {
    return where;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    sb.append("UPDATE ");
    formatTable(f, sb, table);
    sb.append(" SET ");
    formatList(f, sb, values);
    // A null filter leaves the clause out entirely, so the written statement targets every row of
    // the table.
    if (where != null) {
      sb.append(" WHERE ");
      f.append(where, sb);
    }
  }
}
