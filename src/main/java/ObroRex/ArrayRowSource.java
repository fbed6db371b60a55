package ObroRex;

/**
 * The rows of a table held in memory.
 */
public class ArrayRowSource implements RowSource {
  private final ColumnSet table;

  public ArrayRowSource(ColumnSet table) {
    // The table is held as given, not copied.
    this.table = table;
  }
}
