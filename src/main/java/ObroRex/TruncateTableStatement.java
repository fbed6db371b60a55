/*
 * Holds the table of a TRUNCATE TABLE statement and writes it back as SQL through the shared table
 * formatter, reporting its operation as UNKNOWN.
 */
package ObroRex;

/**
 * {@code TRUNCATE TABLE t}.
 */
public class TruncateTableStatement extends SqlStatement {
  TruncateTableStatement(TableName table) {
    this.table = table;
  }

  @Override
  public SqlOperation getOperation() {
    return SqlOperation.UNKNOWN;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    sb.append("TRUNCATE TABLE ");
    formatTable(f, sb, table);
  }
}
