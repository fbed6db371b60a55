package ObroRex;

/**
 * A literal operand of a comparison.
 */
public class Operand extends LiteralExpression {
  public Operand(ValueType type, Object value) {
    super(type, value);
  }

  /**
   * Builds an operand from another literal through LiteralExpression.
   */
  public Operand(Literal other) {
    super(other);
  }
}
