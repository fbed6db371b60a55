package ObroRex;

/**
 * A statement a stage prepared to run, and the base of the cursors a stage returns; read as a
 * cursor of its own it has no rows.
 */
public class ResultSource extends QueryStatement implements ResultCursor {
  public ResultSource(ConnectionContext context, TableSource source) {
    super(context, source);
  }

  @Override
  public boolean isFirst() throws Exception {
    // With no rows, the cursor always stands before its first row.
    return true;
  }

  @Override
  public boolean isLast() throws Exception {
    // Subclasses advance the cursor here; false means there is no row to read.
    return false;
  }

  @Override
  public boolean isNull(int column) throws Exception {
    return getValue(column) == null;
  }

  @Override
  public RuntimeColumn[] getColumns() throws Exception {
    return new RuntimeColumn[0];
  }

  @Override
  public Object getValue(int column) throws Exception {
    // The type comes from getColumns, which is empty here, so only a subclass that returns columns
    // can read values.
    return getValueAt(column, getColumns()[column].getType());
  }

  @Override
  public Object getValueAt(int column, int sqlType) throws Exception {
    return null;
  }

  @Override
  public int getColumnCount() {
    return 0;
  }

  @Override
  public int getRowCount() throws Exception {
    return 0;
  }

  @Override
  public void setOptions(ReadOptions options) {
  }
}
