package ObroRex;

/**
 * Builds the result of a statement that returns no rows: a cursor with no columns whose row count
 * is the number of rows the statement changed.
 */
public class CountResultBuilder {
  private int count;

  /**
   * The arguments are not kept; only the count set later reaches the cursor.
   */
  public CountResultBuilder(ConnectionContext context, Object options) {
  }

  public CountResultBuilder setCount(int count) {
    this.count = count;
    return this;
  }

  public ResultCursor build() {
    // Captured here, so a setCount after build does not change a cursor already built.
    final int total = this.count;
    return new ResultCursor() {
      public boolean isFirst() { return false; }
      public boolean isLast() { return false; }
      public boolean isNull(int index) { return true; }
      public void close() {}
      public RuntimeColumn[] getColumns() { return new RuntimeColumn[0]; }
      public Object getValue(int index) { return null; }
      public Object getValueAt(int index, int sqlType) { return null; }
      public int getColumnCount() { return 0; }
      // The only non-empty answer: the changed-row count, while there are no columns or values.
      public int getRowCount() { return total; }
      public void setOptions(ReadOptions options) {}
    };
  }
}
