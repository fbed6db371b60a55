package ObroRex;

/**
 * A constant as a window call reads it: a frame offset, or the placeholder argument of a call
 * that has none. Its type code is that of its value (INTEGER for an int).
 */
public class LiteralNode extends FilterNode {
  private final Object value;
  private final int typeCode;

  private LiteralNode(Object value, int typeCode) {
    this.value = value;
    this.typeCode = typeCode;
  }

  /** The placeholder value of a call without arguments. */
  public static LiteralNode emptyValue() {
    // Null value with type code 0; format writes it as NULL.
    return new LiteralNode(null, 0);
  }

  /** A number that fits an int is kept as an INTEGER. */
  static LiteralNode of(Object value) {
    // A Long that survives the int round trip is narrowed first, so 5L is kept as INTEGER 5 while
    // 5000000000L stays a Long.
    if (value instanceof Long && (Long) value == ((Long) value).intValue())
      value = ((Long) value).intValue();
    return new LiteralNode(value, ScalarValue.of(value).getTypeCode());
  }

  public boolean isLiteral() {
    return true;
  }

  public int getTypeCode() {
    return typeCode;
  }

  public Object getLiteralValue() {
    return value;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    sb.append(value == null ? "NULL" : value);
  }
}
