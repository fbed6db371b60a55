package ObroRex;

/**
 * A bound column as a join sees it: its table, its name, its place within the table's columns and
 * its position in the joined row.
 */
class CacheKeyArgument implements Argument {
  private final TableName table;
  private final String name;
  private final int column;
  private int position;

  CacheKeyArgument(TableName table, String name, int column, int position) {
    this.table = table;
    this.name = name;
    this.column = column;
    this.position = position;
  }

  CacheKeyArgument copy() {
    // The copy has its own position, so setOffset on one leaves the other alone.
    return new CacheKeyArgument(table, name, column, position);
  }

  String getName() {
    return name;
  }

  TableName getTable() {
    return table;
  }

  /** What tells the column apart in its row: its position. */
  Object getValue() {
    // This changes whenever setPosition or setOffset moves the column.
    return position;
  }

  /** The column's value in the row. */
  @Override
  public Object evaluate(ArgumentContext row) {
    // Correct only after the position matches the joined row's layout.
    return row.get(position);
  }

  /** A bound column is read by its position alone. */
  @Override
  public void bind(EvaluationContext context) {
  }

  int getPosition() {
    return position;
  }

  void setPosition(int position) {
    this.position = position;
  }

  /** Places the column after the given number of values of the tables before its own. */
  void setOffset(int offset) {
    // For example, offset 3 and column 2 give position 5.
    this.position = offset + column;
  }

  FilterNode toColumn() {
    ColumnReference c = new ColumnReference(TableReference.builderForTable(table.getName()).build(), name);
    // The reference reads the same slot of the joined row as this argument.
    c.index = position;
    return c;
  }
}
