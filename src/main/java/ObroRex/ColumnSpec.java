package ObroRex;

/**
 * How one output column reads its value from a cursor.
 */
public interface ColumnSpec {
  boolean isNullable();

  /**
   * This reads the output column at position index from the cursor's current row.
   */
  Object getValue(ResultCursor cursor, int index) throws Exception;

  String getDefault(ResultCursor cursor) throws Exception;

  RuntimeColumn getColumnInfo();
}
