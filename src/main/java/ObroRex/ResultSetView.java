package ObroRex;

/**
 * Reads all columns and rows of a stored table as a cursor.
 */
public class ResultSetView extends RowListReader {
  public ResultSetView(ColumnSet content) {
    // No context and no SELECT: the columns come from the stored content itself.
    super(null, null, content.getRows());
    setNullMarker(SpecialValues.NULL_MARKER);
    setColumns(content.toColumns());
  }
}
