package ObroRex;

/**
 * The kind of an expression: a condition (BOOLEAN) or a value.
 */
public enum ExpressionType {
  /**
   * ExpressionTypes.getType gives VALUE unless an expression overrides it.
   */
  BOOLEAN, VALUE
}
