/*
 * Holds the table of a DROP TABLE statement and writes it back as SQL text; its operation reports
 * UNKNOWN.
 */
package ObroRex;

/**
 * {@code DROP TABLE t}.
 */
public class DropTableStatement extends SqlStatement {
  DropTableStatement(TableName table) {
    this.table = table;
  }

  @Override
  public SqlOperation getOperation() {
    return SqlOperation.UNKNOWN;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    sb.append("DROP TABLE ");
    formatTable(f, sb, table);
  }
}
