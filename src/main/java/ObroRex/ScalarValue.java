package ObroRex;

import java.math.BigDecimal;
import java.sql.Types;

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
    // null gets Types.NULL. Any class not listed, Float, Short and String among them, is typed
    // VARCHAR. The value itself is kept unconverted.
    int type = value == null ? Types.NULL : value instanceof Integer ? Types.INTEGER : value instanceof Long ? Types.BIGINT
        : value instanceof Double ? Types.DOUBLE : value instanceof BigDecimal ? Types.DECIMAL : value instanceof Boolean ? Types.BOOLEAN
        : value instanceof java.sql.Timestamp ? Types.TIMESTAMP : value instanceof java.sql.Time ? Types.TIME
        : value instanceof java.sql.Date ? Types.DATE : Types.VARCHAR;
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
