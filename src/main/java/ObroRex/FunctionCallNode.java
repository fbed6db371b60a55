package ObroRex;

/**
 * A call with an OVER clause: a window function, or an aggregate over a window.
 */
public class FunctionCallNode extends FunctionCallExpression {
  private final OverClause over;

  public FunctionCallNode(FunctionCallExpression call, OverClause over) {
    super(call.getName(), call.getAlias(), call.getArguments());
    // Options such as distinct are carried over from the call this node wraps.
    getOptions().putAll(call.getOptions());
    this.over = over;
  }

  public OverClause getOverClause() {
    return over;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    super.format(f, sb);
    // The OVER clause follows the call after one space.
    sb.append(' ').append(over);
  }
}
