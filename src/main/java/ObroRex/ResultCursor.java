package ObroRex;

/**
 * A forward-only cursor over result rows. {@link #isLast()} steps to the next row and tells
 * whether there is one; the values of the current row are read by column position (0-based).
 * Values are String, Integer, Long, Double, BigDecimal, Boolean, java.sql.Date/Timestamp or
 * byte[]; SQL NULL is null.
 */
public interface ResultCursor {
  /** Whether the cursor has not yet stepped onto a row. */
  boolean isFirst() throws Exception;

  /** Steps to the next row: true when the cursor stands on one, false at the end. */
  boolean isLast() throws Exception;

  boolean isNull(int column) throws Exception;

  void close() throws Exception;

  RuntimeColumn[] getColumns() throws Exception;

  Object getValue(int column) throws Exception;

  /** The value of the column converted to the SQL type (java.sql.Types). */
  Object getValueAt(int column, int sqlType) throws Exception;

  int getColumnCount();

  /** The number of rows, or -1 when it is not known before they are read. */
  int getRowCount() throws Exception;

  void setOptions(ReadOptions options);

  /**
   * Both next() and hasNext() call isLast(), which steps the cursor, so calling hasNext() only to
   * look ahead moves past a row.
   */
  default boolean next() throws Exception {
    return isLast();
  }

  default boolean hasNext() throws Exception {
    return isLast();
  }

  default Object getValue(int column, int sqlType) throws Exception {
    return getValueAt(column, sqlType);
  }

  /** The value of the column of that name (ignoring case); null when there is no such column. */
  default Object getValue(String key) throws Exception {
    RuntimeColumn[] columns = getColumns();
    for (int i = 0; i < columns.length; i++) {
      // Columns with a null key are skipped. When two keys differ only by case, the first column
      // wins.
      if (columns[i].getKey() != null && columns[i].getKey().equalsIgnoreCase(key)) {
        return getValue(i);
      }
    }
    return null;
  }

  /** The columns, as a column set reads them. */
  default RuntimeColumn[] getProperties() throws Exception {
    // Returns the same array as getColumns(), so a change to one shows in the other.
    return getColumns();
  }
}
