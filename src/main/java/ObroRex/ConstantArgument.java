package ObroRex;

/**
 * A constant argument a call is given in place of none, such as ROW_NUMBER()'s.
 */
public class ConstantArgument extends ExpressionNode {
  private final LiteralNode value;
  private final String name;

  public ConstantArgument(LiteralNode value, FunctionExpression owner, String name) {
    // The literal is the only child. The owner call is not kept.
    super(new FilterNode[] {value}, null, VALUE, null);
    this.value = value;
    this.name = name;
  }

  @Override
  public Object evaluate(DataRow row) {
    // Row evaluation wraps the value with its type code; argument evaluation below gives the bare
    // value.
    return new ScalarValue(value.getLiteralValue(), value.getTypeCode());
  }

  @Override
  public Object evaluate(ArgumentContext row) {
    return value.getLiteralValue();
  }

  @Override
  public String toString() {
    // Prints the given name, not the literal's value.
    return name;
  }
}
