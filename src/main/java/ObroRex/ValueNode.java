package ObroRex;

/**
 * A constant of an expression, with its SQL type (java.sql.Types).
 */
public interface ValueNode {
  /**
   * A java.sql.Types code, such as Types.VARCHAR.
   */
  int getValueType();
}
