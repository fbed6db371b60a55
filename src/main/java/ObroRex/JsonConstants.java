package ObroRex;

/**
 * The value types JsonWriter writes, and the path suffix of an array value.
 */
public final class JsonConstants {
  /**
   * Callers compare these codes by value, so each must stay distinct.
   */
  public static final int STRING = 0;
  public static final int NUMBER = 1;
  public static final int BOOLEAN = 2;
  /** The value is JSON text, written as it is ("{}", "[]", a stored array). */
  public static final int RAW = 3;
  /** Appended to a value's path by ParamValue.setPath: each of its comma-separated values is an element. */
  public static final String ARRAY = "[]";

  private JsonConstants() {
  }
}
