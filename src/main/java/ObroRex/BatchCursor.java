/*
 * Forwards rows from the wrapped cursor to registered RowSink listeners in batches. Each advance
 * call copies the column values of up to getLimit() rows into arrays and hands each array to every
 * listener, in the order the listeners were added. RowSinks handed out by newRow come from a pool
 * filled at construction, and new ones are made once the pool is empty. The cursor exposes no
 * values of its own, since getValue and getValueAt return null.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Cursor that reads rows from the underlying cursor in batches and
 * passes each row to the registered listeners.
 */

class BatchCursor extends CursorBase implements ExecutionScope {

  private List<RowSink> listeners;
  private List<RowSink> spareRows = new ArrayList<RowSink>();
  private RowLimitSource sizeSource;

  BatchCursor(int bufferSize,ResultCursor baseCursor,RowType targetRowType,RowLimitSource sizeSource) {
    super(baseCursor,targetRowType,false);

    this.sizeSource = sizeSource;

    // Fills the pool with bufferSize rows. Zero or a negative size leaves the pool empty, so
    // newRow builds every row.
    while (bufferSize-- > 0)
      spareRows.add(new SpareRow(this));
  }

  private boolean fetchRows() throws Exception {
    RuntimeColumn[] columns = getColumns();
    int limit = getLimit();
    int rowCount = 0;

    while ((rowCount < limit) && getCursor().hasNext()) {
      // Each row gets a new array, so a listener holding an earlier row does not see it
      // overwritten by a later one.
      Object[] buffer = new Object[columns.length];

      for (int index = 0;index < columns.length;index++)
        buffer[index] = getCursor().getValue(index);

      // Pass the row to the listeners.

      if (listeners != null) {
        for (RowSink listener:listeners)
          listener.accept(buffer);
      }

      rowCount++;
    }

    // Returns false when a call reads no row, which is how advance reports the end.
    return(rowCount > 0);
  }

  @Override
  public int getLimit() throws Exception {
    int rows = RowCounts.countRows(getCursor());

    // A positive count from the wrapped cursor wins. With a count of 5, five rows are read per
    // batch, while 0 or less defers to sizeSource.
    return(rows > 0 ? rows : sizeSource.getLimit());
  }

  @Override
  public boolean advance() throws Exception {
    return(fetchRows());
  }

  @Override
  public Object getValueAt(int mode,int ordinal) throws Exception {
    return(null);
  }

  @Override
  public Object getValue(int index) throws Exception {
    return(null);
  }

  @Override
  public RowType getRowType() {
    return(rowType);
  }

  @Override
  public RowSink newRow(String changeType) throws Exception {
    RowSink row = null;

    if (spareRows.size() > 0) {
      // Rows are taken from the end of the list, so removing one shifts no other element.
      row = spareRows.get(spareRows.size() - 1);
      spareRows.remove(spareRows.size() - 1);
    }
    else row = new SpareRow(this);

    row.setName(changeType);

    return(row);
  }

  @Override
  public void addListener(RowSink row) {

    if (listeners == null)
      listeners = new ArrayList<RowSink>();

    listeners.add(row);
  }

}
