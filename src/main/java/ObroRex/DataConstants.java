package ObroRex;

/**
 * Values with a fixed meaning in stored rows.
 */
public class DataConstants {
  /** Stands for SQL NULL in a stored row, apart from a value never set. */
  public static final String NULL_VALUE = "\u0000NULL\u0000";
}
