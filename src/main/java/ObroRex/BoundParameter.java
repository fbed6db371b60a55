package ObroRex;

/**
 * A value bound to a parameter marker: its name (for {@code @name}; may be null) and value. The
 * JDBC type it is bound as is what the value's class says.
 */
public class BoundParameter {
  private final String name;
  private final Object value;

  public BoundParameter(String name, int sqlType, Object value) {
    // Null for a marker without a name.
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }
}
