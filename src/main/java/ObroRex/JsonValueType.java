package ObroRex;

/**
 * The kinds of a JSON value under another name; the constants are the ValueType ones.
 */
public final class JsonValueType {
  /**
   * This is the same constant object as ValueType.STRING, so the two compare equal with ==.
   */
  public static final ValueType STRING = ValueType.STRING;

  private JsonValueType() {
  }
}
