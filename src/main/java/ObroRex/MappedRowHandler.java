package ObroRex;

/**
 * Hands each row a ResponseMapper maps to a RowCallback: first the query context of the writer,
 * then the row with only the table's columns (and "_repeatpath") on it.
 */
public class MappedRowHandler implements ParseHandler {
  private final RowCallback callback;
  private final ContextConfig columns;
  private boolean started;

  public MappedRowHandler(RowCallback callback, ContextConfig columns) {
    this.callback = callback;
    this.columns = columns;
  }

  public void onRow(ResultWriter writer) throws DataException {
    // The query context goes out once, before the first row.
    if (!started) {
      started = true;
      callback.onQueryContext(new QueryContext(writer));
    }
    PropertySet row = writer.currentRow();
    for (String name : row.getNames()) {
      // Columns the table does not define are set to null. _repeatpath is kept in any case.
      if (!name.equalsIgnoreCase("_repeatpath") && columns.getField(name) == null) {
        row.set(name, null);
      }
    }
    callback.onRow(writer);
  }
}
