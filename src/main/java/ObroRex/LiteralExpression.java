package ObroRex;

/**
 * A literal used as an expression.
 */
public class LiteralExpression extends LiteralValue {
  public LiteralExpression(ValueType type, Object value) {
    super(type, value);
  }

  /**
   * The copy follows Literal's copy rules.
   */
  public LiteralExpression(Literal other) {
    super(other);
  }
}
