package ObroRex;

/**
 * A value that may be a parameter marker, {@code ?} or {@code @name}.
 */
public interface ValueExpression {
  boolean isParameter();

  String getParameterName();
}
