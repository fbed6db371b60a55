package ObroRex;

/**
 * Row counts of cursors.
 */
class RowCounts {
  /** The cursor's row count; -1 when it is not known before the rows are read. */
  static int countRows(ResultCursor cursor) throws Exception {
    // Passes on whatever the cursor reports, -1 included.
    return cursor.getRowCount();
  }
}
