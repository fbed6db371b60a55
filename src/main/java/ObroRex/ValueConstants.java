package ObroRex;

import java.sql.Types;

/**
 * The null marker of stored rows under another name, and the value of a subquery that has none.
 */
public class ValueConstants extends DataConstants {
  /** No value: the subquery gave no row. */
  public static final Datum EMPTY = new ScalarValue(null, Types.NULL);
}
