package ObroRex;

/**
 * The kinds of literal values, under the name the query builders use.
 */
public final class DataType {
  /**
   * The same object as ValueType.STRING, so == matches either name.
   */
  public static final ValueType STRING = ValueType.STRING;

  private DataType() {
  }
}
