package ObroRex;

/**
 * A value bound to a parameter marker: its name (for {@code @name}; may be null), JDBC type and
 * value.
 */
public class BoundParameter {
  private final String name;
  private final int sqlType;
  private final Object value;

  public BoundParameter(String name, int sqlType, Object value) {
    this.name = name;
    this.sqlType = sqlType;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public int getSqlType() {
    return sqlType;
  }

  public Object getValue() {
    return value;
  }
}
