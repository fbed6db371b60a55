package ObroRex;

import java.util.Hashtable;

/**
 * A function call, {@code NAME(args)}, including the forms the parser maps onto calls:
 * {@code CAST(x AS t)} (arguments x and the type name), {@code CASE} (arguments condition, value,
 * ..., and the ELSE value when their count is odd), {@code -x} (NEGATE) and
 * {@code EXISTS (SELECT ...)}. The option {@code distinct} marks {@code COUNT(DISTINCT x)}.
 */
public class FunctionCallExpression extends Element implements FunctionCall {
  private ParameterList<FilterNode> arguments;
  private Hashtable<String, Object> options = new Hashtable<String, Object>();
  private boolean generated;
  private Hashtable<String, Object> stateStore;

  public FunctionCallExpression(String name, ParameterList arguments) {
    this(name, null, arguments);
  }

  public FunctionCallExpression(String name, String alias, ParameterList arguments) {
    this.name = name;
    this.alias = alias;
    // A null list becomes empty, so format and clone can loop over the arguments without a null
    // check.
    this.arguments = arguments == null ? new ParameterList<FilterNode>() : arguments;
  }

  /** A call a rewrite made ({@code generated}), with the options of the call it copies. */
  public FunctionCallExpression(String name, String alias, ParameterList arguments, boolean generated,
      Hashtable<String, Object> options) {
    this(name, alias, arguments);
    this.generated = generated;
    // The option entries are copied, so later changes to the source call's options do not reach
    // this call.
    this.options.putAll(options);
  }

  public boolean isGenerated() {
    return generated;
  }

  public ParameterList<FilterNode> getArguments() {
    return arguments;
  }

  public ParameterList<FilterNode> getParameters() {
    return getArguments();
  }

  public Iterable<FilterNode> getChildren() {
    return arguments;
  }

  /** The name the call is output under. */
  public String getSource() {
    return alias;
  }

  public Hashtable<String, Object> getOptions() {
    return options;
  }

  /** What the functions of the call keep from row to row. */
  public Hashtable<String, Object> getStateStore() {
    // Created on first use.
    if (stateStore == null)
      stateStore = new Hashtable<String, Object>();
    return stateStore;
  }

  @Override
  public Object clone() {
    FunctionCallExpression c = (FunctionCallExpression) super.clone();
    // The copy gets its own list of cloned arguments, so changing its list does not change the
    // original's.
    c.arguments = new ParameterList<FilterNode>();
    for (FilterNode a : arguments)
      c.arguments.add((FilterNode) a.clone());
    return c;
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    // The special forms match the name in any case; the plain form prints the name as it was
    // given.
    String n = name.toUpperCase();
    if (n.equals("NEGATE")) {
      sb.append('-');
      f.append(arguments.get(0), sb);
    } else if (n.equals("CASE")) {
      sb.append("CASE");
      int i = 0;
      // Arguments go out in WHEN/THEN pairs. With 5 arguments the loop stops at i = 4, and
      // argument 4 is the ELSE value.
      for (; i + 1 < arguments.size(); i += 2) {
        sb.append(" WHEN ");
        f.append(arguments.get(i), sb);
        sb.append(" THEN ");
        f.append(arguments.get(i + 1), sb);
      }
      if (i < arguments.size()) {
        sb.append(" ELSE ");
        f.append(arguments.get(i), sb);
      }
      sb.append(" END");
    } else if (n.equals("EXISTS")) {
      sb.append("EXISTS ");
      f.append(arguments.get(0), sb);
    } else if (n.equals("CAST") && arguments.size() == 2 && arguments.get(1) instanceof Literal) {
      sb.append("CAST(");
      f.append(arguments.get(0), sb);
      sb.append(" AS ").append(((Literal) arguments.get(1)).asString("")).append(')');
    } else {
      sb.append(name).append('(');
      // Only an option equal to Boolean TRUE prints DISTINCT; a missing option prints nothing.
      if (Boolean.TRUE.equals(options.get("distinct")))
        sb.append("DISTINCT ");
      for (int i = 0; i < arguments.size(); i++) {
        if (i > 0)
          sb.append(", ");
        f.append(arguments.get(i), sb);
      }
      sb.append(')');
    }
  }
}
