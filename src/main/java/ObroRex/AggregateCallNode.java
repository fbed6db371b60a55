/*
 * Keeps a window call's IGNORE NULLS flag and, when it is set, formats the parent's call text with
 * that clause spliced in just before its OVER part.
 */
package ObroRex;

/**
 * A window call as the parser reads it, with IGNORE NULLS when given.
 */
public class AggregateCallNode extends FunctionCallNode {
  private final boolean ignoreNulls;

  public AggregateCallNode(FunctionCallExpression call, OverClause over, boolean ignoreNulls) {
    super(call, over);
    this.ignoreNulls = ignoreNulls;
  }

  public boolean isIgnoreNulls() {
    return ignoreNulls;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    if (!ignoreNulls) {
      super.format(f, sb);
      return;
    }
    StringBuilder call = new StringBuilder();
    super.format(f, call);
    // Splitting at the last OVER turns "f(x) OVER (ORDER BY y)" into "f(x) IGNORE NULLS OVER
    // (ORDER BY y)".
    int over = call.lastIndexOf(" OVER (");
    sb.append(call, 0, over).append(" IGNORE NULLS").append(call, over, call.length());
  }
}
