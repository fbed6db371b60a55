package ObroRex;

import java.math.BigDecimal;

/**
 * A value with its JDBC type code, as a window function receives an argument.
 */
public class ScalarValue implements Datum, FieldValue {
  protected Object value;
  protected int typeCode;

  public ScalarValue(Object value, int typeCode) {
    this.value = value;
    this.typeCode = typeCode;
  }

  /** The value with the type code of its Java class. */
  public static ScalarValue of(Object value) {
    int type = value == null ? 0 : value instanceof Integer ? 4 : value instanceof Long ? -5
        : value instanceof Double ? 8 : value instanceof BigDecimal ? 3 : value instanceof Boolean ? 16
        : value instanceof java.sql.Timestamp ? 93 : value instanceof java.sql.Time ? 92
        : value instanceof java.sql.Date ? 91 : 12;
    return new ScalarValue(value, type);
  }

  @Override
  public Object getValue() {
    return value;
  }

  public int getTypeCode() {
    return typeCode;
  }
}
