package ObroRex;

import java.util.HashMap;
import java.util.Vector;

/**
 * The values of a stored row by position, with the table's map of (lower-case) column names to
 * positions.
 */
public class RowData {
  private final HashMap indexMap;
  private final Vector values;

  public RowData(boolean readOnly, HashMap indexMap, Vector values, Object schema) {
    // The map and vector are kept as given, so later changes to them show through.
    this.indexMap = indexMap;
    this.values = values;
  }

  public HashMap getIndexMap() {
    return this.indexMap;
  }

  public Vector getValues() {
    return this.values;
  }
}
