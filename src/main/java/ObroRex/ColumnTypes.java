package ObroRex;

/**
 * What a column allows: 0 reading and writing, 1 reading only.
 */
public class ColumnTypes {
  public static int getAccessMode(ColumnInfo column) {
    // Any column not read only is reported as 0, reading and writing.
    return column.isReadOnly() ? 1 : 0;
  }
}
