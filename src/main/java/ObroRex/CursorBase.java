/*
 * Wraps a ResultCursor and forwards most reads to it, adding a completion flag and a name-keyed
 * store of ScopeItems. isLast steps through advance and records in the flag whether that step ran
 * out. close shuts the base cursor only when the constructor was told to.
 */
package ObroRex;

/**
 * A cursor that reads through a base cursor, stepping by advance(), and holds the items stored in
 * its scope.
 */
class CursorBase {
  protected RowType rowType;
  private ResultCursor cursor;
  private boolean closeBase;
  private boolean complete;
  private final ScopeData data = new ScopeData();

  /**
   * Leaves the cursor null; only lookup, store, getData and isComplete work without one.
   */
  CursorBase() {
  }

  /**
   * closeBase false leaves the base cursor open when this one is closed.
   */
  CursorBase(ResultCursor cursor, RowType rowType, boolean closeBase) {
    this.cursor = cursor;
    this.rowType = rowType;
    this.closeBase = closeBase;
  }

  public ResultCursor getCursor() {
    return this.cursor;
  }

  /** Steps once; false at the end. */
  public boolean advance() throws Exception {
    return this.cursor.isLast();
  }

  public boolean isFirst() throws Exception {
    return this.cursor.isFirst();
  }

  public boolean isLast() throws Exception {
    // Every call steps once, so isLast moves the cursor; it returns advance's result and keeps the
    // negation in complete.
    this.complete = !advance();
    return !this.complete;
  }

  public boolean isComplete() {
    return this.complete;
  }

  public boolean isNull(int column) throws Exception {
    return getValue(column) == null;
  }

  public void close() throws Exception {
    if (this.closeBase)
      this.cursor.close();
  }

  public RuntimeColumn[] getColumns() throws Exception {
    return this.cursor.getColumns();
  }

  public Object getValue(int column) throws Exception {
    return this.cursor.getValue(column);
  }

  public Object getValueAt(int column, int sqlType) throws Exception {
    return this.cursor.getValueAt(column, sqlType);
  }

  public int getColumnCount() {
    return this.cursor.getColumnCount();
  }

  public int getRowCount() throws Exception {
    return this.cursor.getRowCount();
  }

  public void setOptions(ReadOptions options) {
    this.cursor.setOptions(options);
  }

  public ScopeItem lookup(String key) {
    return this.data.get(key);
  }

  public void store(ScopeItem item) {
    // Keyed by the item's name, so a second item of the same name replaces the first.
    this.data.put(item.getName(), item);
  }

  public ScopeData getData() {
    return this.data;
  }
}
