package ObroRex;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * A constant, {@code NULL}, or a parameter marker ({@code ?} numbered from 0 in order, or
 * {@code @name}). A NUMBER may be kept as its text and is read as Long, BigDecimal or Double.
 */
public class Literal extends Element implements ValueExpression, ValueNode {
  private ValueType type;
  private Object value;
  private int parameterIndex = -1;
  private String parameterName;
  private Object parameterValue;

  public Literal(ValueType type, Object value) {
    // A null value with a given type becomes NULL. A null type stays null, as parameter markers
    // use.
    this.type = value == null && type != null ? ValueType.NULL : type;
    this.value = value;
  }

  public Literal(Literal other) {
    this.type = other.type;
    this.value = other.value;
    this.parameterIndex = other.parameterIndex;
    this.parameterName = other.parameterName;
    // The bound parameter value is not copied, so a copy starts unbound.
    this.alias = other.alias;
  }

  public static Literal nullLiteral() {
    return new TypedValue(ValueType.NULL, null);
  }

  /** A parameter marker: its position among the markers, and its name for {@code @name}. */
  static Literal parameter(int index, String name) {
    // A marker has no type and no value. Only its index and name identify it.
    Literal p = new TypedValue(null, null);
    p.parameterIndex = index;
    p.parameterName = name;
    return p;
  }

  /** The SQL type (java.sql.Types) of the value: VARCHAR, INTEGER, BIGINT, DECIMAL, DOUBLE, BOOLEAN or NULL. */
  public int getValueType() {
    Object v = getLiteralValue();
    if (v instanceof Long) {
      long l = (Long) v;
      // A Long that fits in an int is INTEGER: 5 is INTEGER, while 3000000000 is BIGINT.
      return l == (int) l ? java.sql.Types.INTEGER : java.sql.Types.BIGINT;
    }
    return v == null ? java.sql.Types.NULL : v instanceof java.math.BigDecimal ? java.sql.Types.DECIMAL
        : v instanceof Double ? java.sql.Types.DOUBLE : v instanceof Boolean ? java.sql.Types.BOOLEAN : java.sql.Types.VARCHAR;
  }

  public ValueType getType() {
    return type;
  }

  /** The value as Java reads it: String, Long, BigDecimal, Double, Boolean or null. */
  public Object getLiteralValue() {
    // Number text is parsed again on every read.
    if (type == ValueType.NUMBER && value instanceof String)
      return parseNumber((String) value);
    if (type == ValueType.BOOLEAN && value instanceof String)
      return Boolean.valueOf((String) value);
    return value;
  }

  static Object parseNumber(String text) {
    String t = text.trim();
    // Text with an exponent becomes a Double ("1e3" gives 1000.0) and text with a dot becomes a
    // BigDecimal ("1.50" keeps its scale). Text beyond the long range falls to BigDecimal. Invalid
    // text throws NumberFormatException.
    if (t.indexOf('e') >= 0 || t.indexOf('E') >= 0)
      return Double.valueOf(t);
    if (t.indexOf('.') >= 0)
      return new BigDecimal(t);
    try {
      return Long.valueOf(t);
    } catch (NumberFormatException e) {
      return new BigDecimal(t);
    }
  }

  /** The value as text, or {@code dflt} for NULL. */
  public String asString(String dflt) {
    // The raw value is tested, so a NULL returns dflt without parsing.
    return value == null ? dflt : format(getLiteralValue(), null, null, Locale.ROOT);
  }

  @Override
  public boolean isParameter() {
    // An index of -1 marks a constant, not a parameter.
    return parameterIndex >= 0;
  }

  public int getParameterIndex() {
    return parameterIndex;
  }

  @Override
  public String getParameterName() {
    return parameterName;
  }

  /** The value last bound to the marker when the statement ran, or null. */
  public Object getParameterValue() {
    return parameterValue;
  }

  void setParameterValue(Object value) {
    parameterValue = value;
  }

  /** The text a value is stored and compared as: plain numbers, ISO dates, lower-case booleans. */
  public static String format(Object value, String pattern, Object settings, Locale locale) {
    if (value == null)
      return null;
    if (value instanceof BigDecimal)
      return ((BigDecimal) value).toPlainString();
    if (value instanceof Double || value instanceof Float) {
      double d = ((Number) value).doubleValue();
      // A whole double below 1e15 is written without ".0", so 3.0 gives "3". Larger ones keep
      // Java's form, so 1e20 gives "1.0E20".
      if (d == Math.rint(d) && Math.abs(d) < 1e15)
        return Long.toString((long) d);
    }
    if (value instanceof byte[]) {
      StringBuilder sb = new StringBuilder();
      for (byte b : (byte[]) value)
        sb.append(String.format("%02x", b & 0xff));
      return sb.toString();
    }
    return value.toString();
  }

  @Override
  public Literal getLiteral() {
    return this;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    // A named marker is written through the formatter, and an unnamed one as "?". Strings double
    // their quotes, so it's becomes 'it''s'. Other values are upper-cased, so true becomes TRUE.
    if (isParameter())
      sb.append(parameterName != null ? f.parameter(parameterName) : "?");
    else if (type == ValueType.NULL || value == null)
      sb.append("NULL");
    else if (type == ValueType.STRING)
      sb.append('\'').append(value.toString().replace("'", "''")).append('\'');
    else
      sb.append(asString(null).toUpperCase(Locale.ROOT));
  }
}
