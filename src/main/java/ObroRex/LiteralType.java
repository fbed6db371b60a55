package ObroRex;

/**
 * Literal kinds under another name; the constants are the ValueType ones.
 */
public final class LiteralType {
  /**
   * Both constants are the very ValueType objects, so == comparison with either name holds.
   */
  public static final ValueType STRING = ValueType.STRING;
  public static final ValueType NUMBER = ValueType.NUMBER;

  private LiteralType() {
  }
}
