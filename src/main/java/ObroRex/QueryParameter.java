package ObroRex;

/**
 * A bound parameter, under the name the driver's own statements use.
 */
public class QueryParameter extends BoundParameter {
  public QueryParameter(String name, int sqlType, Object value) {
    // Name, SQL type and value go to BoundParameter unchanged.
    super(name, sqlType, value);
  }
}
